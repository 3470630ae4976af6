/*
 * Builds column-mapping configs from fields carrying ExcelField and uses them to run one-call
 * exports and imports. makeExportConfig maps field name to column title, and makeImportConfig maps
 * column title to field name. Both walk the class and its superclasses through recurFieldsOf and
 * keep any mapping already in the passed config. Every doExport and doImport overload ends in a
 * five-argument variant, which builds the config, hands it to an exporter or parser made by
 * Excels, and wraps any failure in a RuntimeException.
 */
package com.calvatro.util.excel.ext;

import com.calvatro.util.excel.ExcelFileType;
import com.calvatro.util.excel.Excels;
import com.calvatro.util.excel.exporter.ExcelExportConfig;
import com.calvatro.util.excel.exporter.ExcelExporter;
import com.calvatro.util.excel.parser.ExcelParseConfig;
import com.calvatro.util.excel.parser.ExcelParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Excel 易用性方法设计。
 *
 * <p> 1、简单快速、便于使用 </p>
 *
 */
public final class ExcelUtil {

    /**
     * 传给大数据导出器的行数参数。
     */
    private static final int EXPORT_MAX_ROWS = 1000;

    private ExcelUtil() {
    }


    /**
     * 根据 class 里标注 {@link ExcelField} 生成对应的 Excel 导出配置。
     *
     * @param klass 对象类型，不能为 null
     * @param cfg 原始配置，该配置记录的映射规则不会被覆盖
     * @param nameConvertor 列名称映射转化
     * @return 返回一个导出配置
     */
    public static ExcelExportConfig makeExportConfig(Class<?> klass, ExcelExportConfig cfg, ColumnNameConvertor nameConvertor) {
        Objects.requireNonNull(klass, "参数klass: 集合元素类型不能为null。");
        // Only a config created here has column auto-sizing turned off; a config the caller passes
        // keeps its own auto-size setting.
        if (cfg == null) {
            // 不自动调整列宽
            cfg = new ExcelExportConfig().setAutoSizeColumn(false);
        }

        // 更新映射规则，原始配置优先级更高
        Set<String> existedFields = new HashSet<>(cfg.getColNameMap().keySet());

        // Export maps are keyed by field name, so the existing keys are the fields already mapped.
        // Subclass fields come first, so for two same-named fields the subclass annotation wins:
        // the first one mapped records the name in existedFields.
        for (Field field : recurFieldsOf(klass)) {
            ExcelField ee = field.getAnnotation(ExcelField.class);
            // Fields with no annotation, or with isExport false, are skipped without error.
            if (ee != null && ee.isExport()) {
                // An empty title stops the whole build with an exception naming the class and the
                // field, rather than mapping a blank column.
                if (ee.value() != null && ee.value().length() >= 1) {
                    // 原有配置优先
                    if (!existedFields.contains(field.getName())) {
                        // Only the title goes through the converter when one is given; the field
                        // name stays the key.
                        cfg.mapColName(field.getName(),
                                nameConvertor != null ? nameConvertor.apply(ee.value()) : ee.value());
                        existedFields.add(field.getName());
                    }
                } else {
                    throw new RuntimeException(String.format("列名不能为空，请检查 %s.%s 上的ExcelExport注解。",
                            klass.getName(), field.getName()));
                }
            }
        }
        return cfg;
    }

    /**
     * 导出工具方法，不带列名称映射。
     */
    public static <T> void doExport(List<? extends T> list,  Class<T> klass, OutputStream stream) {
        // Each shorter overload passes null for what it lacks, so the defaults come from
        // makeExportConfig.
        doExport(list, klass, stream, null, null);
    }

    /**
     * 导出工具方法，带列名称映射。
     */
    public static <T> void doExport(List<? extends T> list,  Class<T> klass, OutputStream stream, ExcelExportConfig cfg) {
        doExport(list, klass, stream, cfg, null);
    }

    /**
     * 导出工具方法，带列名称转换。
     */
    public static <T> void doExport(List<? extends T> list,  Class<T> klass, OutputStream stream, ColumnNameConvertor nameConvertor) {
        doExport(list, klass, stream, null, nameConvertor);
    }

    /**
     * 导出工具方法，带列名称映射。
     */
    public static <T> void doExport(List<? extends T> list, Class<T> klass, OutputStream stream, ExcelExportConfig cfg, ColumnNameConvertor nameConvertor) {
        Objects.requireNonNull(klass, "参数stream: 输出流不能为null");
        cfg = makeExportConfig(klass, cfg, nameConvertor);
        // A new exporter is made on every call, with EXPORT_MAX_ROWS as its row-count argument.
        ExcelExporter exporter = Excels.newExcelExporterForBigData(EXPORT_MAX_ROWS);
        try {
            exporter.setSheetData(list, cfg).export(stream);
        } catch (Exception e) {
            // Both setup and write failures reach callers as one unchecked exception with the
            // cause attached.
            throw new RuntimeException("由以下异常导致Excel导出失败", e);
        }
    }

    /**
     * 根据 class 里标注 {@link ExcelField} 生成对应的 Excel 解析配置。
     *
     * @param klass 对象类型，不能为 null
     * @param cfg 原始配置，该配置记录的映射规则不会被覆盖
     * @param nameConvertor 列名称映射转化
     * @return 返回一个解析配置
     */
    public static ExcelParseConfig makeImportConfig(Class<?> klass, ExcelParseConfig cfg, ColumnNameConvertor nameConvertor) {
        Objects.requireNonNull(klass, "参数klass: 集合元素类型不能为null。");
        if (cfg == null) {
            // The default import config turns off automatic column-name mapping and reads only the
            // sheet at index 0.
            cfg = new ExcelParseConfig().setAutoMapColName(false).withSheetIndexes(0);
        }

        // 更新映射规则，原始配置优先级更高
        Set<String> existedFields = new HashSet<>(cfg.getColNameMap().values());

        for (Field field : recurFieldsOf(klass)) {
            ExcelField ee = field.getAnnotation(ExcelField.class);
            if (ee != null && ee.isImport()) {
                if (ee.value() != null && ee.value().length() >= 1) {
                    if (!existedFields.contains(field.getName())) {
                        // The converted title is the key and the field name the value; for
                        // example, a field age titled Age gives the entry Age -> age.
                        cfg.mapColName(
                                nameConvertor != null ? nameConvertor.apply(ee.value()) : ee.value(),
                                field.getName());
                        existedFields.add(field.getName());
                    }
                } else {
                    throw new RuntimeException(String.format("列名不能为空，请检查 %s.%s 上的ExcelImport注解。",
                            klass.getName(), field.getName()));
                }
            }
        }
        return cfg;
    }

    /**
     * 导入工具方法，不带列名称映射。
     */
    public static <T> List<T> doImport(Class<T> klass, boolean isLegacyXLS, InputStream stream) {
        return doImport(klass, isLegacyXLS, stream, null, null);
    }

    /**
     * 导入工具方法，带列名称映射。
     */
    public static <T> List<T> doImport(Class<T> klass, boolean isLegacyXLS, InputStream stream, ExcelParseConfig cfg) {
        return doImport(klass, isLegacyXLS, stream, cfg, null);
    }

    /**
     * 导入工具方法，带列名称转换。
     */
    public static <T> List<T> doImport(Class<T> klass, boolean isLegacyXLS, InputStream stream, ColumnNameConvertor nameConvertor) {
        return doImport(klass, isLegacyXLS, stream, null, nameConvertor);
    }

    /**
     * 导入工具方法，带列名称映射。
     */
    public static <T> List<T> doImport(Class<T> klass, boolean isLegacyXLS, InputStream stream, ExcelParseConfig cfg, ColumnNameConvertor nameConvertor) {
        Objects.requireNonNull(klass, "参数stream: 输出流不能为null");
        cfg = makeImportConfig(klass, cfg, nameConvertor);
        // Type-cast errors are suppressed on every import, whatever the caller's config held.
        cfg.setSuppressTypeCastError(true);
        try {
            // 根据 isLegacyXLS 选择文件格式
            ExcelParser parser = Excels.newExcelParser(stream,
                    isLegacyXLS ? ExcelFileType.XLS : ExcelFileType.XLSX);
            return parser.parse2Bean(cfg, klass);
        } catch (Exception e) {
            throw new RuntimeException("由以下异常导致Excel导入失败", e);
        }
    }

    /**
     * 递归查找 非接口且非obj的所有字段。
     */
    static List<Field> recurFieldsOf(Class<?> type) {
        // Recursion ends at null (the superclass of Object), interfaces, primitives, Object and
        // Void, and returns the empty list.
        if (type == null
                || type.isInterface()
                || type.isPrimitive()
                || Object.class.equals(type)
                || Void.class.equals(type)) {
            return Collections.emptyList();
        } else {
            List<Field> list = new ArrayList<>();
            // getDeclaredFields gives this class's own fields of every visibility, static ones
            // included, but none inherited; the superclass is walked next for those.
            for (Field field : type.getDeclaredFields()) {
                list.add(field);
            }
            // Superclass fields are appended after the class's own; for B extends A, the list
            // holds B's fields and then A's.
            List<Field> superFields = recurFieldsOf(type.getSuperclass());
            if (!superFields.isEmpty()) {
                list.addAll(superFields);
            }
            return list;
        }
    }
}
