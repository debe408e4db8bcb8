/*
 * Adds a claim to Keycloak OIDC access tokens whose value is the process environment variable
 * "exchangeApiKey", or a fallback marker when it is unset. The static block builds one
 * configuration list shared by every instance. transformAccessToken reads the admin's settings for
 * each token from mappingModel.
 */
package com.galdalor.training.mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.keycloak.models.ClientSessionContext;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.ProtocolMapperModel;
import org.keycloak.models.UserSessionModel;
import org.keycloak.protocol.oidc.mappers.AbstractOIDCProtocolMapper;
import org.keycloak.protocol.oidc.mappers.OIDCAccessTokenMapper;
import org.keycloak.protocol.oidc.mappers.OIDCAttributeMapperHelper;
import org.keycloak.provider.ProviderConfigProperty;
import org.keycloak.representations.AccessToken;

public class CustomProtocolMapper extends AbstractOIDCProtocolMapper implements OIDCAccessTokenMapper {

    public final static String CUSTOM_CLAIM_KEY = "exchangeApiKey";
    public final static String CUSTOM_CLAIM_DEFAULT_VALUE = "no-env-var-found";

    /**
     * Built once at class load and returned as the same list by getConfigProperties.
     */
    private static final List<ProviderConfigProperty> configProperties = new ArrayList<>();

    static {
        OIDCAttributeMapperHelper.addTokenClaimNameConfig(configProperties);
        // Index 0 is the claim-name property because it is added first to the empty list, so the
        // claim name defaults to "exchangeApiKey" until an admin changes it.
        configProperties.get(0).setDefaultValue(CUSTOM_CLAIM_KEY);
        OIDCAttributeMapperHelper.addIncludeInTokensConfig(configProperties, CustomProtocolMapper.class);
    }

    @Override
    public String getDisplayCategory() {
        return "custom protocol category";
    }

    @Override
    public String getDisplayType() {
        return "custom mapper type";
    }

    @Override
    public String getHelpText() {
        return "custom mapper help text";
    }

    @Override
    public List<ProviderConfigProperty> getConfigProperties() {
        return configProperties;
    }

    // Copies the "exchangeApiKey" environment variable into the token, or a default marker if it is unset.
    @Override
    public AccessToken transformAccessToken(AccessToken accessToken, ProtocolMapperModel mappingModel, KeycloakSession keycloakSession, UserSessionModel userSession, ClientSessionContext clientSessionContext) {
        // In lightweight mode the lightweight-token include flag decides, otherwise the regular
        // access-token flag. If that flag is off, the token is returned untouched.
        if (!(getShouldUseLightweightToken(keycloakSession) ? OIDCAttributeMapperHelper.includeInLightweightAccessToken(mappingModel) : OIDCAttributeMapperHelper.includeInAccessToken(mappingModel))) {
            return accessToken;
        }
        // The claim name comes from the configured property on mappingModel, not from
        // CUSTOM_CLAIM_KEY.
        OIDCAttributeMapperHelper.mapClaim(accessToken, mappingModel, Optional.ofNullable(System.getenv("exchangeApiKey")).orElse(CUSTOM_CLAIM_DEFAULT_VALUE));
        return accessToken;
    }

    /**
     * Keycloak refers to this mapper type by this provider id.
     */
    public String getId() {
        return "CustomProtocolMapper";
    }

}
