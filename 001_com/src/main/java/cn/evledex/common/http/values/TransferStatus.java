package cn.evledex.common.http.values;

/** Where a transfer stands. */
public enum TransferStatus {
    ready(0),
    working(1),
    success(2),
    fail(3);

    private final int value;

    TransferStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
