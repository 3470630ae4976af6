package com.calvatro.util.excel.parser;

import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * 在解析行数据之前回调。
 *
 * @see ExcelParseConfig#onDataParse(ExcelBeforeParseRowCallback)
 */
public interface ExcelBeforeParseRowCallback {

    /**
     * 在解析行数据之前回调。
     * <p> 该方法帮助解决服务端必须要知道第一行的内容（如数据补充）的场景。</p>
     *
     * @param sheet 即将解析的 sheet
     * @param indexColNames 索引 -> colName 映射集
     * @param colNameMapping 历史 colName -> 可用 colName 映射集，目的：提供配置用户手串输定义的单元格的值。
     * @throws Exception 处理异常
     */
    void beforeParseRow(Sheet sheet, Map<Integer, String> indexColNames,
                        Map<String, String> colNameMapping) throws Exception;
}
