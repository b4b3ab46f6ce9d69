package app.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody responseBody;
    public final HttpEventListener progressListener;
    public BufferedSource bufferedSource;
    public HttpEvent request;

    public ProgressResponseBody(ResponseBody responseBody, HttpEventListener progressListener, HttpEvent request) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        this.request = request;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long size = super.read(sink, byteCount);
                totalBytesRead += size != -1 ? size : 0;
                if (progressListener != null) {
                    ProgressInfo progressInfo = new ProgressInfo();
                    progressInfo.totalBytes = (int) responseBody.contentLength();
                    progressInfo.sentBytes = (int) totalBytesRead;
                    // event 4 carries the read progress
                    progressListener.onHttpEvent(request, 4, progressInfo);
                }
                return size;
            }
        };
    }
}
