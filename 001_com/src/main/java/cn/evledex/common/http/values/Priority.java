package cn.evledex.common.http.values;

/** A transfer's priority: max-priority tasks start at once, the others queue. */
public enum Priority {
    normalPriority(0),
    maxPriority(1);

    private final int value;

    Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
