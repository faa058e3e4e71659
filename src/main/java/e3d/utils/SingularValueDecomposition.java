package e3d.utils;

import Jama.Matrix;

/**
 * Singular value decomposition of an m x n matrix (m >= n); the work is done by JAMA. The
 * singular values come in descending order.
 */
public class SingularValueDecomposition
{
	private final int m, n;
	private double[][] v;

	public SingularValueDecomposition(int m, int n)
	{
		this.m = m;
		this.n = n;
	}

	public void decompose(double[][] a, boolean wantU, boolean wantV)
	{
		final Jama.SingularValueDecomposition svd = new Matrix(a, m, n).svd();
		v = wantV ? svd.getV().getArray() : null;
	}

	public double[][] getV()
	{
		return v;
	}
}
