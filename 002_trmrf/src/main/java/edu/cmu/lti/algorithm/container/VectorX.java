package edu.cmu.lti.algorithm.container;

import edu.cmu.lti.algorithm.Interfaces;

import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

/**
 * A Vector that knows its element class, reads its elements' fields by name through the IGet...
 * interfaces, and has the slicing and joining helpers the learners use.
 */
public class VectorX<T> extends Vector<T> {
	private static final long serialVersionUID = 2008042701L;
	/**
	 * The element class; newInstance passes it on, so copies keep it.
	 */
	public Class<?> c;

	public VectorX(Class<?> c) {
		this.c = c;
	}

	/** an empty vector of the same kind; subclasses return their own type */
	public VectorX<T> newInstance() {
		return new VectorX<T>(c);
	}

	public VectorX<T> addOn(T x) {
		add(x);
		return this;
	}

	public T pop() {
		// An empty vector throws, as remove then gets position -1.
		return remove(size() - 1);
	}

	public VectorS getVS(String name) {
		VectorS vs = new VectorS();
		// A null element gives null; every other element must implement IGetStrByStr.
		for (T x : this) vs.add(x == null ? null : ((Interfaces.IGetStrByStr) x).getString(name));
		return vs;
	}

	/** the field of the elements at the given positions; negative positions are unused slots */
	public VectorS getVS(String name, int[] vi) {
		VectorS vs = new VectorS();
		for (int i : vi) if (i >= 0) vs.add(((Interfaces.IGetStrByStr) get(i)).getString(name));
		return vs;
	}

	public VectorI getVI(String name) {
		VectorI vi = new VectorI();
		// Every element must implement IGetIntByStr; nulls are not passed over here.
		for (T x : this) vi.add(((Interfaces.IGetIntByStr) x).getInt(name));
		return vi;
	}

	public VectorD getVD(String name) {
		VectorD vd = new VectorD();
		for (T x : this) vd.add(x == null ? null : ((Interfaces.IGetDblByStr) x).getDouble(name));
		return vd;
	}

	/** the elements at the given positions, in their order; none for null */
	public VectorX<T> sub(Collection<Integer> vi) {
		VectorX<T> v = newInstance();
		if (vi != null) for (int i : vi) v.add(get(i));
		return v;
	}

	public VectorX<T> left(int n) {
		VectorX<T> v = newInstance();
		// An n past the size takes the whole vector.
		v.addAll(subList(0, Math.min(n, size())));
		return v;
	}

	public VectorX<T> right(int n) {
		VectorX<T> v = newInstance();
		// Takes the last n, e.g. size 5 and n 2 give positions 3 and 4; n past the size takes all.
		v.addAll(subList(Math.max(0, size() - n), size()));
		return v;
	}

	public VectorX<T> reverseOn() {
		Collections.reverse(this);
		return this;
	}

	public VectorX<T> reverse() {
		VectorX<T> v = newInstance();
		// Copies first, so this vector keeps its order.
		v.addAll(this);
		return v.reverseOn();
	}

	/** element-wise sum through IPlusObj; a null element takes the other side's element */
	@SuppressWarnings("unchecked")
	public VectorX<T> plus(VectorX<T> v) {
		VectorX<T> r = newInstance();
		for (int i = 0; i < size(); i++) {
			T a = get(i), b = v.get(i);
			// The result has this vector's length, so v must be at least as long; where both
			// elements are null the result holds null.
			r.add(a == null ? b : b == null ? a : (T) ((Interfaces.IPlusObj) a).plusObj(b));
		}
		return r;
	}

	public String join(String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			if (i > 0) sb.append(sep);
			sb.append(get(i));
		}
		return sb.toString();
	}

	/** "index:value" pairs */
	public String joinIndexed() {
		StringBuffer sb = new StringBuffer();
		// E.g. [a, b] gives "0:a 1:b".
		for (int i = 0; i < size(); i++) sb.append(i == 0 ? "" : " ").append(i).append(':').append(get(i));
		return sb.toString();
	}

	/** sets every element to x */
	public VectorX<T> setAll(T x) {
		for (int i = 0; i < size(); i++) set(i, x);
		return this;
	}

	/** resizes to n elements, all x */
	public VectorX<T> reset(int n, T x) {
		clear();
		extend(n, x);
		return this;
	}

	/** grows to n elements with x; a longer vector is kept */
	public VectorX<T> extend(int n, T x) {
		while (size() < n) add(x);
		return this;
	}

	/** sets element i, first growing with fill up to i */
	public VectorX<T> setE(int i, T x, T fill) {
		// After extend the size is at least i, so i is either a position or the next one; e.g.
		// size 2 and i 5 fill 2 to 4, then add x at 5.
		extend(i, fill);
		if (i < size()) set(i, x);
		else add(x);
		return this;
	}
}
