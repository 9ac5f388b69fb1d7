/*
 * Collects shared string constants and the ESignalType enum, and the class has no state or
 * methods. Most constants spell out their own field name, while _0, _1, T and F hold
 * single-character values.
 */
package edu.cmu.trmrf;

public class CTag {
	/**
	 * A Java identifier cannot begin with a digit, so the strings "0" and "1" are reached through
	 * the names _0 and _1.
	 */
	public static final String _0 = "0";
	public static final String _1 = "1";
	public static final String T = "T";
	public static final String F = "F";
	/**
	 * Every field here is a compile-time constant, so classes that use one copy its value at
	 * compile time and must be recompiled if that value is changed.
	 */
	public static final String axon_weight_sum = "axon_weight_sum";
	public static final String suprize = "suprize";
	public static final String alive="alive";
	public static final String tag = "tag";
	public static final String HVHist = "HVHist";
	public static final String HVValues = "HVValues";
	public static final String loss = "loss";
	
	public static final String id = "id";
	public static final String p = "p";
	public static final String v = "v";
	public static final String Hv = "Hv";
	public static final String w = "w";
	public static final String we = "we";
	public static final String weY = "weY";
	public static final String e = "e";
	public static final String eY = "eY";
	public static final String g = "g";
	public static final String dV = "dV";
	public static final String Be = "Be";
	public static final String BeY = "BeY";
	public static final String Bg = "Bg";
	public static final String Te = "Te";
	public static final String Te_y = "Te_y";
	public static final String Tg = "Tg";
	public static final String position = "position";
	public static final String keep = "keep";

	public static final String code= "code";
	public static final String md = "md";
	public static final String mlen = "mlen";
	public static final String induce = "induce";
	public static final String nodes = "nodes";

	public static final String surp = "surp";
	public static final String pre = "pre";
	public static final String act = "act";
	public static final String rhythm = "rhythm";
	public static final String sumAbsErr ="sumAbsErr";
	public static final String sumAbsEps = "sumAbsEps";
	public static final String mErr = "mErr";
	public static final String mEps ="mEps";
	
	public static final String type = "type";
	public static final String text = "text";
	public static final String name = "name";
	public static final String nameS = "nameS";
	public static final String title = "title";
	public static final String size = "size";
	public static final String txt = "txt";
	
	public static final String Sibling="Sibling";
	public static final String Parent ="Parent";
	public static final String GrandP ="GrandP";

	public static final String sentence = "sentence";
	public static final String S = "S";
	public static final String IP ="IP";
	
	public static final String SIB = "SIB";
	public static final String UKN = "UKN";
	public static final String KN = "KN";
	public static final String NA = "NA";
	public static final String ANY = "ANY";
	
	/**
	 * Enum constants live in their own scope, so ESignalType.pre.name() returns "pre", the same
	 * text as the String field pre, and likewise for act, surp and loss, without any clash.
	 * ordinal() follows declaration order, so inserting or moving a constant renumbers every later
	 * one.
	 */
	public static enum ESignalType {
		pre,
		act,
		out,
		surp,
		surpU,
		surpO,
		lossO,
		lossU,
		loss,
		deriO,
		deriU,
		act_out,
		pre_act_out
	}
	
	public static final String iTo = "iTo";
	public static final String iFrom = "iFrom";
	public static final String pos = "pos";
	
	public static final String statState = "statState"; 
}
