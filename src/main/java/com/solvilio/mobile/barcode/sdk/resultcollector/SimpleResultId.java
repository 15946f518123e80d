package com.solvilio.mobile.barcode.sdk.resultcollector;

import com.solvilio.dataman.sdk.ResultType;

import java.util.Objects;

/**
 * Identifies a single result by its type and the id the DMS gave it. Two ids are equal when
 * type and id are, so a freshly made id finds the result it names in a map or set.
 */
public class SimpleResultId {
    private final ResultType type;
    private final int resultId;

    public SimpleResultId(ResultType type, int resultId) {
        this.type = type;
        this.resultId = resultId;
    }

    public ResultType getType() {
        return type;
    }

    public int getResultId() {
        return resultId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SimpleResultId other = (SimpleResultId) o;
        return resultId == other.resultId && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, resultId);
    }
}
