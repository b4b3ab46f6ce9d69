/*
 * Holds one entry of a tracking report as four nullable strings: content, number, id and type.
 * ReadingTracker reads them through the getters into a JSON array, turning null into "None", and
 * may rewrite number in place through setNumber.
 */
package idea.ui2;

import org.jetbrains.annotations.Nullable;

public final class ContentItem {

    /**内容*/
    @Nullable
    public String content;
    /**序号*/
    @Nullable
    public String number;
    /**想法ID*/
    @Nullable
    public String id;
    /**类型*/
    @Nullable
    public String type;

    /**
     * Stores the four values as given; none is checked, so any of them may be null.
     */
    public ContentItem(@Nullable String content, @Nullable String number, @Nullable String id, @Nullable String type) {
        this.content = content;
        this.number = number;
        this.id = id;
        this.type = type;
    }

    @Nullable
    public final String getContent() {
        return content;
    }

    @Nullable
    public final String getId() {
        return id;
    }

    @Nullable
    public final String getNumber() {
        return number;
    }

    @Nullable
    public final String getType() {
        return type;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    public final void setNumber(@Nullable String number) {
        this.number = number;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }
}
