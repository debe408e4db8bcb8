/*
 * Checks that the mapper is registered for ServiceLoader and that its access-token step adds the
 * configured claim only when the access-token flag is "true" and the session reads as lightweight
 * false.
 */
package com.galdalor.training.mapper;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.Map;
import java.util.ServiceLoader;

import org.junit.Test;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.ProtocolMapperModel;
import org.keycloak.protocol.ProtocolMapper;
import org.keycloak.representations.AccessToken;

public class CustomProtocolMapperTest {

    @Test
    public void keycloakFindsTheMapper() {
        // Comparing type() matches the registration without instantiating any provider.
        assertTrue(ServiceLoader.load(ProtocolMapper.class).stream().anyMatch(provider -> provider.type() == CustomProtocolMapper.class));
    }

    @Test
    public void accessTokenCarriesTheEnvironmentVariable() {
        assertEquals("{apiKey=test-key}", claims("true", false));
        assertEquals("{}", claims("false", false));
        assertEquals("{}", claims("true", true));
    }

    private static String claims(String inAccessToken, boolean lightweight) {
        KeycloakSession session = mock(KeycloakSession.class, RETURNS_DEEP_STUBS);
        // Any attribute key answers the lightweight boolean, and deep stubs return mocks rather
        // than null for other chained calls.
        when(session.getAttribute(anyString())).thenReturn(lightweight);
        ProtocolMapperModel model = new ProtocolMapperModel();
        model.setConfig(Map.of("claim.name", "apiKey", "access.token.claim", inAccessToken));
        return new CustomProtocolMapper().transformAccessToken(new AccessToken(), model, session, null, null).getOtherClaims().toString();
    }

}
