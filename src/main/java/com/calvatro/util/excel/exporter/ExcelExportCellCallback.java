package com.calvatro.util.excel.exporter;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 单元格回调。
 *
 * @see ExcelExporter#onCell(ExcelExportCellCallback)
 */
public interface ExcelExportCellCallback {

    /**
     * 单元格回调。
     *
     * @param cell 待处理的单元格
     * @param cellValue 该数据对象对应字段的原值
     * @param isDatasetEnd 是否对象行集已经结束
     * @return 返回该单元格将要写入的处理后的数据
     */
    Object onCell(Cell cell, Object cellValue, boolean isDatasetEnd);
}
