/*
 * Carries the settings for one event collection and upload job: log adapter, path, scene and
 * data-type codes, delay, sizes, topic, listener, payload and a few flags. The Builder accumulates
 * values through chained setters and build copies them into a new EventConfig, which exposes only
 * getters. Fields left unset keep Java defaults, except runOnAppStart, which the Builder starts at
 * true.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import analyticsevent.UploadListener;

import com.torbedor.iReader.reject.VersionCode;

import java.io.Serializable;

public class EventConfig implements Serializable {

    /**
     * Data-type and scene codes are separate sets: this 2 is for setDataType, while
     * SCENE_BOOKSTORE_SHOW, also 2, is for setScene.
     */
    public static final int DATA_TYPE_BOOKSTORE = 2;

    public static final String SHOW_BOOK_STORE = "SHOW_BOOK_STORE";

    /**
     * Scene codes for setScene; within the scene set the values 2 to 9 are distinct.
     */
    public static final int SCENE_BOOKSTORE_SHOW = 2;
    public static final int SCENE_COLLECT_APP = 3;

    public static final int SCENE_UC_EVENT = 4;

    public static final int SCENE_REALTIME_REPAIR = 5;
    public static final int SCENE_NOT_REALTIME_SHOWN = 6;

    public static final int SCENE_NOT_REALTIME_CLICK = 7;

    @VersionCode(7320000)
    public static final int SCENE_NON_REALTIME_BUT_REAL_TIME = 8;

    public static final int SCENE_NOT_REALTIME_STAY_DURATION = 9;

    /**
     * Data-type codes that reuse the numbers of SCENE_COLLECT_APP and SCENE_REALTIME_REPAIR.
     */
    public static final int DATA_COLLECT_APP = 3;

    public static final int DATA_REALTIME_REPAIR = 5;

    private String logAdapter;
    private String logPath;
    private int scene;
    private long delayTime;
    private int dataType;
    private int cacheSize;//文件大Size
    /**
     * Stored as long, but Builder.setMinFileSize takes an int, so values above Integer.MAX_VALUE
     * cannot be set through the Builder.
     */
    private long minFileSize;//文件存储最小值

    private String topic;
    /**
     * Copied as a reference by build, so every config built from one Builder shares the same
     * listener object.
     */
    private UploadListener uploadListener;

    /**
     * Untyped payload; build copies the reference, so a caller that keeps the object and mutates
     * it changes what the config holds.
     */
    private Object paramData;

    /**
     * This field alone defaults to false, but build always copies the Builder value, which starts
     * at true.
     */
    private boolean runOnAppStart;

    @VersionCode(7320000)
    private boolean atOnceReportHttpAfterWriteFile;

    @VersionCode(7320000)
    private boolean queueCustomConfig;


    public static void test(){
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getDataType() {
        return dataType;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public String getLogAdapter() {
        return logAdapter;
    }

    public String getLogPath() {
        return logPath;
    }

    public long getMinFileSize() {
        return minFileSize;
    }

    public Object getParamData() {
        return paramData;
    }

    public int getScene() {
        return scene;
    }

    public String getTopic() {
        return topic;
    }

    public UploadListener getUploadListener() {
        return uploadListener;
    }

    /**
     * Named without a get or is prefix; returns the runOnAppStart flag.
     */
    public boolean runOnAppStart() {
        return runOnAppStart;
    }

    @VersionCode(7320000)
    public boolean isQueueCustomConfig() {
        return queueCustomConfig;
    }

    @VersionCode(7320000)
    public boolean isAtOnceReportHttpAfterWriteFile() {
        return atOnceReportHttpAfterWriteFile;
    }

    /**
     * Labels use "m"-prefixed names that differ from the field names; listener and payload are
     * shown through their own toString, or "null".
     */
    @Override
    public String toString() {
        return "EventConfig{" +
                "mLogAdapter='" + logAdapter + '\'' +
                ", mLogPath='" + logPath + '\'' +
                ", mScene=" + scene +
                ", mDelayTime=" + delayTime +
                ", mDataType=" + dataType +
                ", mCacheSize=" + cacheSize +
                ", mMinFileSize=" + minFileSize +
                ", mTopic='" + topic + '\'' +
                ", mUploadListener=" + uploadListener +
                ", mParamData=" + paramData +
                ", mRunOnAppStart=" + runOnAppStart +
                ", isAtOnceReportHttpAfterWriteFile=" + atOnceReportHttpAfterWriteFile +
                ", isQueueCustomConfig=" + queueCustomConfig +
                '}';
    }

    /**
     * Each setter returns the same Builder for chaining, and no setter validates its argument. A
     * Builder can be reused: later setter calls do not touch configs already built, apart from
     * shared listener and payload references.
     */
    public static class Builder implements Serializable {
        private String logAdapter;
        private String logPath;
        private int scene;
        private long delayTime;
        private int dataType;
        private int cacheSize;
        private long minFileSize;
        private String topic;
        private Object paramData;
        private UploadListener uploadListener;
        /**
         * True unless runOnAppStart(false) is called before build.
         */
        private boolean runOnAppStart = true;
        private boolean atOnceReportHttpAfterWriteFile;
        private boolean queueCustomConfig;

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setDataType(int dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            this.delayTime = delayTime;
            return this;
        }

        public Builder setLogAdapter(String logAdapter) {
            this.logAdapter = logAdapter;
            return this;
        }

        public Builder setLogPath(String logPath) {
            this.logPath = logPath;
            return this;
        }

        /**
         * The int argument is widened to the long field.
         */
        public Builder setMinFileSize(int minFileSize) {
            this.minFileSize = minFileSize;
            return this;
        }

        public Builder setScene(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder setTopic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder setUploadListener(UploadListener uploadListener) {
            this.uploadListener = uploadListener;
            return this;
        }

        public Builder setParamData(Object paramData) {
            this.paramData = paramData;
            return this;
        }

        public Builder runOnAppStart(boolean run) {
            this.runOnAppStart = run;
            return this;
        }


        @VersionCode(7320000)
        public Builder setAtOnceReportHttpAfterWriteFile(boolean atOnceReportHttpAfterWriteFile) {
            this.atOnceReportHttpAfterWriteFile = atOnceReportHttpAfterWriteFile;
            return this;
        }

        @VersionCode(7320000)
        public Builder setQueueCustomConfig(boolean queueCustomConfig) {
            this.queueCustomConfig = queueCustomConfig;
            return this;
        }

        /**
         * Every call returns a new EventConfig holding the Builder's current values; unset fields
         * stay null, 0 or false, and nothing is checked.
         */
        public EventConfig build() {
            EventConfig eventConfig = new EventConfig();
            eventConfig.logAdapter = this.logAdapter;
            eventConfig.logPath = this.logPath;
            eventConfig.scene = this.scene;
            eventConfig.delayTime = this.delayTime;
            eventConfig.dataType = this.dataType;
            eventConfig.cacheSize = this.cacheSize;
            eventConfig.minFileSize = this.minFileSize;
            eventConfig.topic = this.topic;
            eventConfig.uploadListener = this.uploadListener;
            eventConfig.paramData = this.paramData;
            eventConfig.runOnAppStart = this.runOnAppStart;
            eventConfig.atOnceReportHttpAfterWriteFile = this.atOnceReportHttpAfterWriteFile;
            eventConfig.queueCustomConfig = this.queueCustomConfig;
            return eventConfig;
        }
    }
}
