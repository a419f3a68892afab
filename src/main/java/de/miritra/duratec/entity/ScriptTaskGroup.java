/*
 * Gson model of a named section, read from "SectionName", that holds the ScriptTask entries found
 * under "Tasks".
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ScriptTaskGroup {

    @SerializedName("SectionName")
    private String name;

    @SerializedName("Tasks")
    private ScriptTask[] tasks;

    public String getName() {
        return (name == null) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ScriptTask[] getTasks() {
        // A missing array yields a new empty array on each call, so callers can loop without a
        // null check, and writing into it leaves the group unchanged.
        return (tasks == null) ? new ScriptTask[0] : tasks;
    }

    public void setTasks(ScriptTask[] tasks) {
        this.tasks = tasks;
    }
}
