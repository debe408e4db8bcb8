package com.galdalor.training.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ServiceLoader;

import org.junit.Test;
import org.keycloak.protocol.ProtocolMapper;
import org.keycloak.representations.AccessToken;

public class CustomProtocolMapperTest {

    @Test
    public void keycloakFindsTheMapper() {
        assertTrue(ServiceLoader.load(ProtocolMapper.class).stream().anyMatch(provider -> provider.type() == CustomProtocolMapper.class));
    }

    @Test
    public void accessTokenCarriesTheEnvironmentVariable() {
        AccessToken token = new CustomProtocolMapper().transformAccessToken(new AccessToken(), null, null, null, null);
        assertEquals("test-key", token.getOtherClaims().get(CustomProtocolMapper.CUSTOM_CLAIM_KEY));
    }

}
