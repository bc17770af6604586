/*
 * Holds a set of int constants and two strings in one interface. Interface fields are implicitly
 * static and final, so every implementer or caller sees the same fixed values. Several numbers
 * repeat: byte_ and L are both 1.
 */
package com.baidu.location;

import android.os.Environment;

interface ax {
	public static int if_ = 203;
	
	public static int int_ = 111;
	public static int byte_ = 1;
	public static int char_ = 26;

	public static int for_ = 2;
	public static int new_ = 208;
	public static int long_ = 202;
	public static int try_ = 92;
	public static int else_ = 12;
	public static int goto_ = 14;
	public static int case_ = 43;
	public static int do__2 = 25;
	public static int void_ = 24;
	public static int b = 204;
	public static int k_2 = 3;
	public static int n = 28;
	public static int g_3 = 110;
	public static int p = 27;
	public static int G = 22;
	public static int u = 62;
	public static int s_2 = 63;
	public static int H = 65;
	public static int j_3 = 206;
	public static int K = 21;
	public static int L = 1;
	public static int M = 61;
	public static int P = 205;

	public static int J = 207;
	/**
	 * O and F are much larger than the other int constants, so they are kept apart from them.
	 */
	public static int O = 5120;
	public static int F = 12000;
	public static int r_2 = 4;
	public static int w_2 = 71;
	public static int x_2 = 41;
	public static int y_2 = 81;
	public static int v_2 = 91;
	public static int d_2 = 0;
	public static int e_2 = 42;
	public static int h_2 = 31;
	public static int z_2 = 56;
	public static int f_2 = 52;
	public static int A = 54;
	public static int q_2 = 15;
	public static int B = 55;
	public static int Q = 11;
	public static int E = 13;
	public static int C = 51;
	public static int D = 53;
	public static int o_2 = 23;
	public static int l_2 = 101;
	public static int c_2 = 209;
	public static int t_2 = 201;
	public static String i = "baidu_location_service";
	public static int m_2 = 57;

	public static int N = 64;
	
	/**
	 * Built once, when the interface is first initialized, from the external storage directory
	 * path plus a fixed subfolder. A later change to the storage path is not reflected here.
	 */
	public static String I = Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";
}
