package com.solvevan.pinche.utils;

/**
 * 用户积分计算工具
 * 
 */
public class UserPlanPointUtil {

	public static double KM_PER_G = 2176.2;

	/**
	 * 拼车计划积分 公式：G =  (N1-1）* W * L / N
	 * @param takemiles 总公里
	 * @param members 拼车总人数
	 * @param kmperg 1G减碳要多少公里
	 */
	public static int countSaveTakemilesPoint(int takemiles,int members,double kmperg){
		// takemiles/1000 is integer division, so values below 1000 give 0. Example: 2500 and 3
		// members give 2*2*2176.2/3 = 2901.6, which becomes 2901.
		return Double.valueOf((takemiles/1000 * (members-1)) * kmperg / members).intValue();
	}
	
	/**
	 * 拼车计划积分 公式：G =  (N1-1）* W * L / N
	 * @param takemiles 总公里
	 * @param members 拼车总人数
	 */
	public static int countSaveTakemilesPoint(int takemiles,int members){
		return countSaveTakemilesPoint(takemiles, members, KM_PER_G);
	}
	
	/**
	 * 车主计算对应类型用户节约油量 公式：L =（N-1） * W / N
	 * @param takemiles 总公里数
	 * @param members 总人数
	 */
	public static int countUserSaveTakemiles(int takemiles,int members){
		// All int arithmetic. Example: 10 and 3 members give 20/3 = 6. Zero members throws
		// ArithmeticException.
		return Double.valueOf((members - 1) * takemiles / members).intValue();
	}
}
