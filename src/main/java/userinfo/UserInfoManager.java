package userinfo;

import com.torbedor.iReader.account.Account;

/**
 * The signed-in user's picture and avatar frame, as lists of ideas show them.
 */
public class UserInfoManager {
    private static final UserInfoManager sInstance = new UserInfoManager();

    public static class UserInfo {
        public String avatar;
        public String avatarFrame;
    }

    public static UserInfoManager getInstance() {
        return sInstance;
    }

    public UserInfo getUser() {
        UserInfo user = new UserInfo();
        user.avatar = Account.getInstance().getAvatar();
        user.avatarFrame = Account.getInstance().getAvatarFrame();
        return user;
    }
}
