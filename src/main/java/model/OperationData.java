package model;

public interface OperationData {
    // the file the operation removes
    String getPath();
}
