package app.bookshelf.sign;

/**
 * 书架的签到信息：按钮（文案、图标、链接）和提示（签到、福利任务，观看视频的剩余次数）
 */
public class SignData {
    public boolean signed;
    public boolean isDefault;
    /** 从本地（数据库、偏好）读出而不是刚从服务端取到 */
    public boolean fromLocal;
    public String buttonText;
    public String buttonUrl;
    public String buttonIconUrl;
    /** 提示和按钮的原始 JSON，原样存到本地 */
    public String tipJson;
    public String buttonJson;
    public Tips tips;
    public Task signTask;
    public Task rewardTask;

    public Counter getCounter() {
        return tips == null ? null : tips.counter;
    }

    public void clearCounter() {
        if (tips != null) {
            tips.counter = null;
        }
    }

    public static class Tips {
        public Counter counter;
        public Task sign;
        public Task reward;
    }

    public static class Counter {
        public int count;
    }

    public static class Task {
        public String url;
        public int rewardNum;
    }
}
