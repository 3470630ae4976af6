package com.calvatro.util.math;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * 单变量统计数据存储
 */
public class OneVarStat implements Serializable {
	private static final long serialVersionUID = 1916615425598302778L;

	private int n = 0;
	private double sx = 0.0;
	private double sxx = 0.0;
	/**
	 * Both start at opposite extremes so the first sample sets them; with no samples, the getters
	 * return these sentinels.
	 */
	private double min = Double.MAX_VALUE;
	private double max = -Double.MAX_VALUE;

	@Override
	public String toString() {
		if (n <= 0)
			return "OneVarStat(no sample)";
		else
			return String.format("OneVarStat(samples=%d, mean=%f, std=%f, min=%f, max=%f)", n, getMean(), getStdDev(), getMin(), getMax());
	}

	/**
	 * 计算数据
	 * 
	 * @param x 样本值
	 * @return 添加本样本之前的样本数
	 */
	public int add(double x) {
		sx += x;
		sxx += x * x;
		min = Math.min(min, x);
		max = Math.max(max, x);
		return n++;
	}

	public int getN() {
		return n;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/**
	 * 获取均值
	 * 
	 * @return 均值
	 */
	public double getMean() {
		// With no samples this is 0/0, giving NaN.
		return sx / n;
	}

	/**
	 * 获取标准差
	 * 
	 * @return 标准差
	 */
	public double getStdDev() {
		// Population standard deviation from running sums: samples 1 and 3 give sqrt(5 - 4) = 1.
		// Rounding can leave the difference just below zero for equal samples; it is then 0.
		return Math.sqrt(Math.max(0, (sxx / n) - Math.pow(sx / n, 2)));
	}

	/**
	 * 所有统计数据是否至少采样了n次？
	 * 
	 * @param stats the stats to check
	 * @param n 最少采样次数
	 * @return 是否所有stats都符合
	 */
	public static boolean allAtLeastNSamples(Collection<OneVarStat> stats, int n) {
		// An empty collection returns true.
		for (OneVarStat stat : stats)
			if (stat.getN() < n)
				return false;
		return true;
	}

	/**
	 * 所有统计数据是否至少采样了n次？
	 * 
	 * @param statsMap 待检查的统计数据
	 * @param n 最少采样次数
	 * @return 是否所有stats都符合
	 */
	public static boolean allAtLeastNSamples(Map<? extends Object, OneVarStat> statsMap, int n) {
		for (Map.Entry<? extends Object, OneVarStat> entry : statsMap.entrySet())
			if (entry.getValue().getN() < n)
				return false;
		return true;
	}
}
