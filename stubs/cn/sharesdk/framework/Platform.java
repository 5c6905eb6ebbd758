/*
 * Stand-in for the third-party sign-in SDK's platform, which can't be had: no service, no account
 * and no network. showUser reports a local user of this platform at once, on the calling thread,
 * through the listener LoginActivity wrote for the platform buttons.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in (a new token) and hands the user's fields to the listener; the account argument is not used. */
    public void showUser(String account) {
        db.authorize();
        if (listener == null) return;
        HashMap<String, Object> user = new HashMap<>();
        user.put("id", db.getUserId());
        user.put("nickname", db.getUserName());
        user.put("gender", db.getUserGender());
        user.put("icon", db.getUserIcon());
        listener.onComplete(this, ACTION_USER_INFOR, user);
    }
}
