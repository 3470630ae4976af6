package com.calvatro.util.excel.parser.validate;

import com.calvatro.util.exception.validate.DataValidateException;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 通用校验器设计。
 *
 */
public interface ExcelValidator {

    /**
     * 校验对象。
     *
     * <p> 获取 cell 的行反推字段名，约束入参 cellValue 与 fieldType 一致 </p>
     *
     * @param cell 对应的Cell，同一行的各个字段校验可以根据 cell 的行是否相等来归类
     * @param cellValue 需要校验的列的单元格的值
     * @param colName 该列对应的列名称
     * @param fieldName 该列对应的数据对象的字段名
     * @param fieldTypeKlass 该列对应的数据对象的字段类型
     * @throws DataValidateException 校验失败，执行异常处理
     */
    void validate(Cell cell, String colName, String fieldName, Class<?> fieldTypeKlass, Object cellValue) throws DataValidateException;
}
