/*
 * Rebuilds a book's bookmarks and highlights from cloud JSON arrays, filling BookMark and
 * BookHighLight objects and adding them to the inherited book. Each array element is parsed inside
 * its own try, so one malformed element is logged and skipped while the rest still load. After all
 * highlights are added, the book's highlight list is sorted once with BookFileUtil's comparator.
 */
package app.cloud;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.tools.LOG;

import app.note.IdeaInfo;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnotationParser extends RestoredBook {

    @Override
    public void parseMarks(JSONArray marksJson) {
        // A null array counts as empty, so nothing is added.
        int marksLen = marksJson == null ? 0 : marksJson.length();
        for (int i = 0; i < marksLen; i++) {
            try {
                JSONObject object = marksJson.getJSONObject(i);
                object.optString("uniquecheck", "");
                String marksummary = object.optString("marksummary", "");
                String markpostion = object.optString("markpostion", "");
                String markpercent = object.optString("markpercent", "0.0");
                int markstyle = object.optInt("markstyle", 0);
                long marktime = object.optLong("marktime", 0);
                BookMark item = new BookMark();
                item.mDate = marktime;
                // markpercent defaults to "0.0". A non-numeric string throws NumberFormatException
                // here, and the whole mark is skipped.
                item.mPercent = Float.parseFloat(markpercent);
                item.mPositon = markpostion;
                item.mStyle = markstyle;
                item.mSummary = marksummary;
                book.addMark(item);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    @Override
    public void parseHighlights(JSONArray notesJson) {
        int noteLen = notesJson == null ? 0 : notesJson.length();
        for (int i = 0; i < noteLen; i++) {
            try {
                JSONObject object = notesJson.getJSONObject(i);
                object.optString("uniquecheck", "");
                object.optInt("style", 0);
                int color = object.optInt("color", 0);
                String notesummary = object.optString("summary", "");
                String noteremark = object.optString("remark", "");
                String notepostionstart = object.optString("positionstart", "");
                String notepostionend = object.optString("positionend", "");
                // Positions arrive both as strings and as long values under the l-suffixed keys.
                // Each defaults to "" or 0 when absent.
                long notepostionendl = object.optLong("positionendl", 0);
                long notepostionstartl = object.optLong("positionstartl", 0);
                long norestoretime = object.optLong("marktime", 0);
                BookHighLight item = new BookHighLight();
                item.color = color;
                item.positionE = notepostionend;
                item.positionS = notepostionstart;
                item.positionEL = notepostionendl;
                item.positionSL = notepostionstartl;
                item.remark = noteremark;
                item.summary = notesummary;
                item.style = norestoretime;

                // optInt without a default yields 0 for missing or non-numeric fields, so every
                // highlight carries an IdeaInfo even when the JSON has no such fields.
                item.mIdea = new IdeaInfo();
                item.mIdea.notesType = object.optInt("notesType");
                item.mIdea.chapterId = object.optInt("chapterId");
                item.mIdea.paragraphId = object.optInt("paragraphId");
                item.mIdea.paragraphOffset = object.optInt("paragraphOffset");
                item.mIdea.paragraphOffset = object.optInt("paragraphOffset");
                book.addHighlight(item);
            } catch (Exception e) {
                LOG.e(e);
            }
        }

        // The whole highlights list is sorted once after parsing rather than on each insert. A
        // null list, or one with a single item, is left as is.
        int highLightLen = book.highlights == null ? 0 : book.highlights.size();
        if (highLightLen > 1) {
            Collections.sort(book.highlights, BookFileUtil.getHighlightComparator());
        }
    }
}
