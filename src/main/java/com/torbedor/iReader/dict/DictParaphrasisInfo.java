package com.torbedor.iReader.dict;

/** A dictionary entry: Chinese meanings by reading, English pronunciations with parts of speech, inflections. */
public class DictParaphrasisInfo {
    public CCMeanInfo mCCInfo;
    public CCMeanInfo[] mCCInfos;
    public DictYbsInfo[] mYbsInfos;
    public DictBxInfo mBxInfo;

    public static class CCMeanInfo {
        public CCSpell[] mSpells;
    }

    /** One reading of a character or word: its spelling, meanings, words made with it, a phrase, antonym, synonym, usage and example sentences. */
    public static class CCSpell {
        public String mSpell;
        public String[] mMeans;
        public String[] mWords;
        public String mPhrase;
        public String mAntonym;
        public String mSynonym;
        public String mUsage;
        public String mSentences;
    }

    /** British, American and common pronunciations, with the meanings by part of speech. */
    public static class DictYbsInfo {
        public String mDjFy;
        public String mKkFy;
        public String mCoFy;
        public DictCxsInfo[] mCxsInfo;
    }

    public static class DictCxsInfo {
        public String mCx;
        public String[] mJxs;
    }

    /** Past, -ing, past participle, third person and plural forms. */
    public static class DictBxInfo {
        public String mPast;
        public String mIng;
        public String mDone;
        public String mThird;
        public String mPl;
    }
}
