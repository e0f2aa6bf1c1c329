/*
 * Per-puzzle player statistics: win and lose counts, a best move record, the last modification
 * time and an upSyncPending flag, built through setters or through the nested Builder. consume
 * merges another record into this one field by field. It keeps the larger counts and time, the
 * smaller non-zero best record and the OR of the pending flags. The id is neither compared nor
 * changed.
 */
package ru.evdano.sort.wat.model;

public final class UserPuzzleData {

    private String id;
    private int winCount;
    private int loseCount;
    /**
     * Zero means there is no best record yet, and consume treats it that way.
     */
    private int bestMoveRecord;
    private long lastModificationTime;

    private boolean upSyncPending;

    public UserPuzzleData() {
    }

    /**
     * Changes only this object; the argument is read and left as it is. A null argument throws at
     * the first field access.
     */
    public void consume(UserPuzzleData userPuzzleData){
        // Win and lose counts take the larger of the two values rather than their sum; for
        // example, 3 and 5 give 5.
        if (this.winCount < userPuzzleData.winCount)
            this.winCount = userPuzzleData.winCount;
        if (this.loseCount < userPuzzleData.loseCount)
            this.loseCount = userPuzzleData.loseCount;
        // Example: this 0 and other 12 gives 12; this 10 and other 12 keeps 10; an other value of
        // 0 never replaces anything.
        if (userPuzzleData.bestMoveRecord != 0)
            if (this.bestMoveRecord == 0 || this.bestMoveRecord > userPuzzleData.bestMoveRecord)
                this.bestMoveRecord = userPuzzleData.bestMoveRecord;

        if (this.lastModificationTime < userPuzzleData.lastModificationTime)
            this.lastModificationTime = userPuzzleData.lastModificationTime;

        // Once either side has the pending flag set, the merged record keeps it; consume never
        // clears it.
        this.upSyncPending = upSyncPending || userPuzzleData.upSyncPending;
    }

    /**
     * Copies the builder's current values. The builder stays usable, and later changes to it do
     * not affect this object.
     */
    public UserPuzzleData(Builder builder) {
        id = builder.getId();
        winCount = builder.getWinCount();
        loseCount = builder.getLoseCount();
        bestMoveRecord = builder.getBestMoveRecord();
        upSyncPending = builder.getUpSyncPending();
        lastModificationTime = builder.getLastModificationTime();
    }

    public int getBestMoveRecord() {
        return bestMoveRecord;
    }

    public String getId() {
        return id;
    }

    public long getLastModificationTime() {
        return lastModificationTime;
    }

    public int getLoseCount() {
        return loseCount;
    }

    public boolean getUpSyncPending() {
        return upSyncPending;
    }

    public int getWinCount() {
        return winCount;
    }

    public void setBestMoveRecord(int bestMoveRecord) {
        this.bestMoveRecord = bestMoveRecord;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastModificationTime(long lastModificationTime) {
        this.lastModificationTime = lastModificationTime;
    }

    public void setLoseCount(int loseCount) {
        this.loseCount = loseCount;
    }

    public void setUpSyncPending(boolean upSyncPending) {
        this.upSyncPending = upSyncPending;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    /**
     * Collects values before build(). Each value has a chaining method that returns this and a
     * plain void setter, and fields left unset keep 0, false or null.
     */
    public static final class Builder {
        private String id;
        private int winCount;
        private int loseCount;
        private int bestMoveRecord;
        private long lastModificationTime;
        private boolean upSyncPending;

        public Builder() {
        }

        public UserPuzzleData.Builder bestMoveRecord(int bestMoveRecord) {
            this.bestMoveRecord = bestMoveRecord;
            return this;
        }

        /**
         * Each call makes a new UserPuzzleData, so one builder can produce several independent
         * records.
         */
        public UserPuzzleData build() {
            return new UserPuzzleData(this);
        }

        public int getBestMoveRecord() {
            return bestMoveRecord;
        }

        public String getId() {
            return id;
        }

        public long getLastModificationTime() {
            return lastModificationTime;
        }

        public int getLoseCount() {
            return loseCount;
        }

        public boolean getUpSyncPending() {
            return upSyncPending;
        }

        public int getWinCount() {
            return winCount;
        }

        public UserPuzzleData.Builder lastModificationTime(long lastModificationTime) {
            this.lastModificationTime = lastModificationTime;
            return this;
        }

        public UserPuzzleData.Builder loseCount(int loseCount) {
            this.loseCount = loseCount;
            return this;
        }

        public UserPuzzleData.Builder id(String id) {
            this.id = id;
            return this;
        }

        public void setBestMoveRecord(int bestMoveRecord) {
            this.bestMoveRecord = bestMoveRecord;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLastModificationTime(long lastModificationTime) {
            this.lastModificationTime = lastModificationTime;
        }

        public void setLoseCount(int loseCount) {
            this.loseCount = loseCount;
        }

        public void setUpSyncPending(boolean upSyncPending) {
            this.upSyncPending = upSyncPending;
        }

        public void setWinCount(int winCount) {
            this.winCount = winCount;
        }

        public UserPuzzleData.Builder upSyncPending(boolean upSyncPending) {
            this.upSyncPending = upSyncPending;
            return this;
        }

        public UserPuzzleData.Builder winCount(int winCount) {
            this.winCount = winCount;
            return this;
        }

    }
}
