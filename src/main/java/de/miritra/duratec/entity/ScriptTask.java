/*
 * Gson model of a task read from the keys "Name", "TaskID" and "IconID". Each getter returns an
 * empty string in place of null, so callers need no null checks, while the setters store null as
 * given.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ScriptTask {

    @SerializedName("Name")
    private String name;

    @SerializedName("TaskID")
    private String taskId;

    @SerializedName("IconID")
    private String iconId;

    public String getName() {
        return (name == null) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaskId() {
        return taskId == null ? "" : taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getIconId() {
        return iconId == null ? "" : iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }
}
