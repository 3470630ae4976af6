package com.calvatro.util.excel.exporter;

import org.apache.poi.ss.usermodel.Row;

/**
 * 单行回调。
 *
 * @see ExcelExporter#onRow(ExcelExportRowCallback)
 */
public interface ExcelExportRowCallback {

    /**
     * 单行回调。
     *
     * @param row 当前处理行
     * @param attachData 对应的附带数据对象
     * @param isDatasetEnd 是否对象行集已经结束
     * @return 若返回 true 为已经处理了行，不继续向下处理；返回 false 未执行任何操作，继续向下处理
     */
    <T> boolean onRow(Row row, T attachData, boolean isDatasetEnd);
}
