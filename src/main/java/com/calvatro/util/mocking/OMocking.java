package com.calvatro.util.mocking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模拟数据注解
 *
 */
@Target(ElementType.FIELD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface OMocking {

	/**
	 * 模拟空值百分比 [0 - 100]
	 */
	int nullPercentage() default 0;

	/**
	 * 关联类型
	 */
	Class<?> joinClass()  default Object.class;

	/**
	 * 关联字段
	 */
	String joinFieldName() default "";

	/**
	 * 是否从关联集合中唯一取值
	 */
	boolean joinUnique() default false;

	/**
	 * 定义取值在某个 数值范围内
	 * 或 定义取值来源于某个 数值范围内
	 */
	double[] numberValues() default {};

	/**
	 * 定义取值在某个 数值范围内
	 */
	double numberRangeFrom() default 0;

	/**
	 * 定义取值在某个 数值范围内
	 */
	double numberRangeTo() default 0;

	/**
	 * 定义时间类型绑定日期输出格式
	 */
	String dateFormat() default "yyyy-MM-dd HH:mm:ss";

	/**
	 * 定义取值在某个 时间戳范围内
	 */
	String dateRangeFrom() default "";

	/**
	 * 定义取值在某个 时间戳范围内
	 */
	String dateRangeTo() default "";

	/**
	 * 定义取值在某个 字符串中抽取
	 */
	String[] stringPrefixs() default {};

	/**
	 * 定义取值在某个 字符串中抽取后需要组织接在其后排列模型
	 */
	String stringFormat() default "%d";

}
