package thirdparty;

/** Third-party sign-in: the platforms a login page offers. */
public class ThirdPartyLogin {
    public enum PlatformType {
        weixin, qq, sina, douyin
    }
}
