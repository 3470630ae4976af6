package com.calvatro.util.excel.ext;

/**
 *
 * 列名转化器。
 *
 */
public interface ColumnNameConvertor {

    /**
     * 转换列名称。
     *
     * @param colName 历史列名称
     * @return 转换为当前可用的列名称
     */
    String apply(String colName);
}
