package tws.command.center.command.center.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Token reply of the sign-in server. Lifetimes are in seconds.
 */
@Data
public class TokenKeyCloakModel {
    @JsonProperty("access_token")
    private String accessToken;
    @JsonProperty("expires_in")
    private Long expiresIn;
    @JsonProperty("refresh_token")
    private String refreshToken;
    @JsonProperty("refresh_expires_in")
    private Long refreshExpiresIn;
}
