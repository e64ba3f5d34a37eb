package com.renralia.dialog;

/**
 * Shared int codes: view visibility, layout slots, game and menu modes, effect end codes, error
 * dialog codes and a few platform flags. a() is run from static initialisers and only makes sure
 * this class is loaded.
 */
public class ApiCommonViewDialoga
{
	public static int a = 8;
	public static int b = 10;
	public static int c = 14;
	public static int d = 9;
	public static int e = 11;
	public static int f = 13;
	public static int g = 16;
	public static int h = 12;
	public static int i = 15;
	public static int j = 17;
	public static int k = 18;
	public static int l = 30;
	public static int m = 255;
	public static int n = 29;
	public static int o = 42;
	public static int q = 22;
	public static int r = 33;
	public static int s = 35;
	public static int t = 2000;
	public static int u = 3000;
	public static int v = 21;
	public static int w = 24;
	public static int x = 28;
	public static int y = 31;
	public static int A = 39;
	public static int B = 128;
	/** Scenario load or parse failure. */
	public static int C = 1025;
	/** Scenario image load failure. */
	public static int D = 1026;

	public static void a()
	{
	}
}
