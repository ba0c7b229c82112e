/*
 * Holds one pushed demand: the id of the push, the work_id of the demand itself, and its title,
 * address and time.
 */
package com.renvobex.android.entity;

/**
 * A demand pushed to the worker (get_push_work); addtime in seconds.
 */
public class PushMessageEntity {
    private String push_id;
    /**
     * The demand's own id, kept apart from push_id.
     */
    private String work_id;
    private String title;
    private String work_address;
    /**
     * Multiply by 1000 for millisecond APIs; for example, 1,600,000,000 becomes 1,600,000,000,000.
     */
    private long addtime;

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWork_address() {
        return work_address;
    }

    public void setWork_address(String work_address) {
        this.work_address = work_address;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }
}
