/*
 * Writes lists of beans into sheets of one streaming workbook. Each setSheetData call adds a sheet
 * with a header row from the config and one row per item read through getters. When a row or cell
 * callback is set, it also adds one extra row after the data. Callbacks are read at each
 * setSheetData call, so set them first; export writes the workbook and discards its temporary
 * files, so it comes last.
 */
package com.calvatro.util.excel.exporter;

import com.calvatro.util.reflect.ReflectUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 基于 SXSSFWorkbook 的 Excel 导出器。
 */
public class ExcelExporter {

    private final SXSSFWorkbook workbook;

    private ExcelExportSheetCallback sheetCallback;

    private ExcelExportRowCallback rowCallback;

    private ExcelExportCellCallback cellCallback;

    /**
     * @param rows 内存中保留的行数
     */
    public ExcelExporter(int rows) {
        // rows is the window of rows SXSSF keeps in memory; older rows are flushed to temporary
        // files and can no longer be changed.
        workbook = new SXSSFWorkbook(rows);
    }

    /**
     * 生成一个 sheet：表头行，然后每个元素一行。
     */
    public ExcelExporter setSheetData(List<?> data, ExcelExportConfig cfg) throws ReflectiveOperationException {
        SXSSFSheet sheet = workbook.createSheet();
        if (cfg.autoSizeColumn) {
            // Tracking must start before rows are written, because flushed rows are gone by the
            // time autoSizeColumn runs.
            sheet.trackAllColumnsForAutoSizing();
        }
        List<String> fields = new ArrayList<>(cfg.getColNameMap().keySet());
        Row header = sheet.createRow(0);
        for (int i = 0; i < fields.size(); i++) {
            header.createCell(i).setCellValue(cfg.getColNameMap().get(fields.get(i)));
        }
        CellStyle dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        int rowNum = 1;
        for (Object item : data) {
            writeRow(sheet.createRow(rowNum++), item, fields, dateStyle, false);
        }
        // 数据结束后再提供一行（如合计）
        if (rowCallback != null || cellCallback != null) {
            // This row gets a null item and isDatasetEnd true; without either callback it would
            // stay blank, so it is not written then.
            writeRow(sheet.createRow(rowNum), null, fields, dateStyle, true);
        }
        if (cfg.autoSizeColumn) {
            for (int i = 0; i < fields.size(); i++) {
                sheet.autoSizeColumn(i);
            }
        }
        if (sheetCallback != null) {
            sheetCallback.onSheet(sheet);
        }
        return this;
    }

    private void writeRow(Row row, Object item, List<String> fields, CellStyle dateStyle, boolean isDatasetEnd)
            throws ReflectiveOperationException {
        // A row callback returning true takes the row over and no cells are written.
        if (rowCallback != null && rowCallback.onRow(row, item, isDatasetEnd)) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            Cell cell = row.createCell(i);
            Object value = null;
            if (item != null) {
                // Read through the public getX or isX getter; a missing getter throws
                // IllegalArgumentException.
                value = ReflectUtils.getter(item.getClass(), fields.get(i)).invoke(item);
            }
            if (cellCallback != null) {
                // The callback may replace the value; on the end row it starts as null.
                value = cellCallback.onCell(cell, value, isDatasetEnd);
            }
            if (value instanceof Number) {
                // All numbers are stored as double.
                cell.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Date) {
                cell.setCellValue((Date) value);
                cell.setCellStyle(dateStyle);
            } else if (value instanceof Boolean) {
                cell.setCellValue((Boolean) value);
            } else if (value != null) {
                // Other types are written via toString; null leaves the cell blank.
                cell.setCellValue(value.toString());
            }
        }
    }

    /**
     * 写出工作簿，流由调用方关闭。
     */
    public void export(OutputStream stream) throws IOException {
        workbook.write(stream);
        workbook.dispose();
    }

    /**
     * 设置 sheet 回调。
     */
    public ExcelExporter onSheet(ExcelExportSheetCallback callback) {
        sheetCallback = callback;
        return this;
    }

    /**
     * 设置行回调。
     */
    public ExcelExporter onRow(ExcelExportRowCallback callback) {
        rowCallback = callback;
        return this;
    }

    /**
     * 设置单元格回调。
     */
    public ExcelExporter onCell(ExcelExportCellCallback callback) {
        cellCallback = callback;
        return this;
    }
}
