/*
 * A fastjson-mapped bean holding a recommendation's extension block: channel id, detail text,
 * source and a pop-order flag. Each field is bound to its JSON key through @JSONField, with plain
 * getters and setters alongside.
 */
package promote;

import com.alibaba.fastjson.annotation.JSONField;

public class RecommendBean {

    @JSONField(name = "extension")
    public ExtensionInfo extension;

    public ExtensionInfo getExtension() {
        return extension;
    }

    public void setExtension(ExtensionInfo extension) {
        this.extension = extension;
    }

    public static class ExtensionInfo {
        @JSONField(name = "channel_id")
        public String channelId;
        @JSONField(name = "detail")
        public String detail;
        @JSONField(name = "source")
        public String source;
        /**
         * The key is fixed explicitly as "isPopOrder", while the accessors follow the boolean bean
         * style isPopOrder/setPopOrder.
         */
        @JSONField(name = "isPopOrder")
        public boolean isPopOrder;

        public String getChannelId() {
            return channelId;
        }

        public String getDetail() {
            return detail;
        }

        public String getSource() {
            return source;
        }

        public boolean isPopOrder() {
            return isPopOrder;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setPopOrder(boolean popOrder) {
            isPopOrder = popOrder;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
