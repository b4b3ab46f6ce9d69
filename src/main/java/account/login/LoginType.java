/*
 * Lists the login and account flows as enum constants, with fromValue turning an integer into one
 * of them.
 */
package account.login;

public enum LoginType {

	// 未知登录
	Unkonw,
	// 手机验证码登录
	Phone,
	// 账号ID登录
	TorbedorId,
	// 忘记密码
	Forget,
	// 授权码登录
	AuthCode,
	// 三方平台微信授权码登录
	ThirdPlatformWeixin,
	// 三方平台QQ授权码登录
	ThirdPlatformQQ,
	// 三方平台微博授权码登录
	ThirdPlatformWeibo,
	// 修改密码
	ChangePwd,
	// 绑定手机
	BundPhone,
	// 需要绑定手机
	NeedBindPhone,
	// 需要验证
	NeedVerify;

    /**
     * Maps 0 through 11 onto the constants in declaration order, so each value equals the
     * constant's ordinal; any other number, negative or above 11, falls back to Unkonw instead of
     * throwing.
     */
    public static LoginType fromValue(int value) {
        switch (value) {
            case 0:
                return Unkonw;
            case 1:
                return Phone;
            case 2:
                return TorbedorId;
            case 3:
                return Forget;
            case 4:
                return AuthCode;
            case 5:
                return ThirdPlatformWeixin;
            case 6:
                return ThirdPlatformQQ;
            case 7:
                return ThirdPlatformWeibo;
            case 8:
                return ChangePwd;
            case 9:
                return BundPhone;
            case 10:
                return NeedBindPhone;
            case 11:
                return NeedVerify;
        }
        return Unkonw;
    }
}
