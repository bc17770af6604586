/*
 * Turns a grid pattern into a string for storage and comparison; each cell maps to a single digit
 * from 0 to 8 and the order is kept.
 */
package com.pb.lock;

import java.util.List;

/**
 * 手势密码工具类
 */
public class LockPatternUtils
{
	/**
	 * 把图案转成字符串，每个格子为 row*3+column 的数字，例如"0124"
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.size(); i++)
		{
			LockPatternView.Cell cell = pattern.get(i);
			// Cell (2,1) gives 7, so the diagonal (0,0),(1,1),(2,2) becomes "048".
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}
}
