package downloadresult;

/**
 * 云书架文件上传、下载的签名结果
 */
public class DownloadUrlResult {
    public int type;
    public String signUrl;
    public String accessKeyId;
    public String accessSecret;
    public String securityToken;
    public String callback;
    public String callbackVar;
    public String bucketName;
    public String endpoint;
    public String objectName;
}
