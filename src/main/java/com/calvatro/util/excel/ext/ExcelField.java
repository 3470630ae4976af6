package com.calvatro.util.excel.ext;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 给该注解是为了导出字段，同时也是为了导入字段。
 *
 */
@Target(ElementType.FIELD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelField {

    /**
     * 字段名称
     *
     * @return 返回字段名称
     */
    String value();

    /**
     * 是否开启导入
     *
     * @return 返回是否开启
     */
    boolean isImport() default true;

    /**
     * 是否开启导出
     *
     * @return 返回是否开启
     */
    boolean isExport() default true;
}
