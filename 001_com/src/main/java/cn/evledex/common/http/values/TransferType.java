package cn.evledex.common.http.values;

/** Download or upload. */
public enum TransferType {
    download(0),
    upload(1);

    private final int value;

    TransferType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
