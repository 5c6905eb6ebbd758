/*
 * Stand-in for the sign-in SDK's per-platform user record (see Platform). The open id is stable per
 * platform, so each platform signs in as the same user every time; the icon URL is the server
 * stand-in's portrait path for the platform.
 */
package cn.sharesdk.framework;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PlatformDb {
    private final String platformName;
    private String token;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    void authorize() {
        token = UUID.randomUUID().toString();
    }

    public String getUserId() {
        return UUID.nameUUIDFromBytes(("open-id:" + platformName).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getUserName() {
        return platformName + "用户";
    }

    public String getToken() {
        return token;
    }

    public String getUserGender() {
        return "m";
    }

    public String getUserIcon() {
        return "https://server.sample-app.example/portrait/" + platformName + ".png";
    }
}
