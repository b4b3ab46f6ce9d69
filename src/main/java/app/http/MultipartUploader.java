package app.http;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;

public class MultipartUploader  {
    public static final int CHUNK_SIZE = 1024;
    public static final String BOUNDARY = "---------------------------7dc3342271896";
    public static final String FOOTER = "\r\n-----------------------------7dc3342271896--\r\n";
    public String uploadUrl;
    public String filePath;
    public String fieldName;
    public int fileSize;
    public EventCallback callback;
    public boolean deleteAfterUpload;
    public int lastChunkSize;
    public int stage;
    public int sentChunks;
    public byte[] buffer;
    public HttpRequest engine;

    private void buildChunk() {
        buffer = null;
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(BOUNDARY).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + FILE.getName(filePath) + "\"\r\n");
        sb.append("Content-Type: application/octet-stream\r\n");
        sb.append("\r\n");
        byte[] header;
        try {
            header = sb.toString().getBytes("UTF-8");
        } catch (Exception e) {
            LOG.E("Upload", "Encoding error 1");
            return;
        }
        int readLen = CHUNK_SIZE;
        if (stage == 0) {
            readLen = fileSize;
        } else if (stage == sentChunks + 1) {
            readLen = lastChunkSize;
        }
        buffer = new byte[readLen + header.length + 48];
        System.arraycopy(header, 0, buffer, 0, header.length);
        int dataOffset = header.length;
        if (!FILE.readData(filePath, sentChunks * CHUNK_SIZE, readLen, buffer, dataOffset)) {
            buffer = null;
            return;
        }
        int footerOffset = dataOffset + readLen;
        sentChunks++;
        byte[] footer;
        try {
            footer = FOOTER.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            buffer = null;
            LOG.E("Upload", "Encoding error 2");
            return;
        }
        System.arraycopy(footer, 0, buffer, footerOffset, footer.length);
    }

    public void cancel() {
        engine.cancel();
    }

    public void start(String url, String imgFile, String field, boolean deleteImgFile) {
        uploadUrl = url;
        filePath = imgFile;
        fieldName = field;
        deleteAfterUpload = deleteImgFile;
        fileSize = (int) FILE.getSize(filePath);
        engine = new HttpRequest();
        engine.setEventListener(new HttpEventListener() {

			@Override
			public void onHttpEvent(HttpEvent event, int eventCode, Object msg) {
                if (eventCode == HttpEvent.EVENT_STRING) {
                    if (stage == 0 || stage == sentChunks) {
                        if (deleteAfterUpload) {
                            FILE.delete(filePath);
                        }
                    }
                }
                if(callback!=null){
                    callback.onEvent(eventCode,msg);
                }
            }
        });
    }

    public void setCallback(EventCallback callback) {
        this.callback = callback;
    }

    public void send() {
        String url = "";
        url += URL.appendURLParam(uploadUrl);
        buildChunk();
        if (buffer == null) {
            return;
        }
        engine.addHeader("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        engine.doPost(url, buffer);
    }
}
