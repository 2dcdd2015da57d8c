/*
 * Converts Arabic-script text into Unicode presentation forms, so that each letter takes the shape
 * it has next to its neighbours. The constructor first fills cmap and then builds pform, which is
 * keyed through cmap and indexed by code point minus BPAD. Each pform entry holds four forms of a
 * letter and a joining type. Reshape walks the string once and writes each letter in a provisional
 * form. When the current letter joins to the previous output slot, it rewrites that slot, and it
 * merges lam followed by alif into a single ligature.
 */
package com.dorvibex.tools;

public class kuozhan {
	/**
	 * Lower bound of the range that Reshape looks up, and the offset subtracted to index pform;
	 * for example, alif 0x0627 sits at index 0x27.
	 */
	static public char BPAD = 0x0600;
	/**
	 * Reshape tests wc < BMAX, so this value itself is never looked up and the highest pform index
	 * used is 254.
	 */
	static public char BMAX = 0x06ff;

	/**
	 * No latin key in cmap maps to these letters, so the constructor keys their pform entries
	 * through these constants instead.
	 */
	static public char CHEE = 0x0686;
	static public char GHEE = 0x063a;
	static public char NGEE = 0x06ad;
	static public char SHEE = 0x0634;
	static public char SZEE = 0x0698;

	/**
	 * Reshape writes these over the lam's slot: LA when the lam was written isolated, _LA when it
	 * was written final.
	 */
	static public char LA = (char) 0xfefb;
	static public char _LA = (char) 0xfefc;
	static public char HAMZA = (char) 0x0626;

	// presentation forms indexed by (unicode character - BPAD)
	Ligatures pform[] = new Ligatures[256];
	// latin character to unicode character map
	char cmap[] = new char[256];
	char cmapinv[] = new char[256];

	/**
	 * Joining type, read by Reshape for the letter that follows. After WDBEG the next letter
	 * starts isolated and is not looked back from. After INBEG it also starts isolated but still
	 * looks back. After NOBEG it starts final and promotes the previous letter.
	 */
	public static enum Begtype {
		WDBEG, INBEG, NOBEG, // Word beginning, Inside beginning, No beginning
	};

	// isolated, beginning, middle and end presentation forms of a letter
	public class Ligatures {
		/**
		 * These are the characters Reshape writes: iform and eform are its provisional picks, and
		 * bform and mform are what a letter is promoted to once the next letter joins it.
		 */
		public char iform, bform, mform, eform;
		/**
		 * Reshape copies this into bt after writing the letter.
		 */
		public Begtype btype;

		public Ligatures(char iForm, char bForm, char mForm, char eForm,
				Begtype bType) {
			iform = iForm;
			bform = bForm;
			mform = mForm;
			eform = eForm;
			btype = bType;
		}
	};

	/**
	 * Builds the latin to unicode map and the presentation form table.
	 */
	public kuozhan() {
		////////////////////////////// construct unicode to encoding map
		int i;
		for (i = 0; i < cmap.length; i++)
			cmap[i] = 0x00;
		for (i = 0; i < cmapinv.length; i++)
			cmapinv[i] = 0x00;

		// Upper and lower case map to the same letter, 'C' and 'K' share one code point, and so do
		// 'V' and 'W'. The accented keys fit in 256 slots because they lie in Latin-1.
		cmap['A'] = 0x0627;
		cmap['a'] = 0x0627;
		cmap['B'] = 0x0628;
		cmap['b'] = 0x0628;
		cmap['C'] = 0x0643;
		cmap['c'] = 0x0643;
		cmap['D'] = 0x062F;
		cmap['d'] = 0x062F;
		cmap['E'] = 0x06D5;
		cmap['e'] = 0x06D5;
		cmap['F'] = 0x0641;
		cmap['f'] = 0x0641;
		cmap['G'] = 0x06AF;
		cmap['g'] = 0x06AF;
		cmap['H'] = 0x06BE;
		cmap['h'] = 0x06BE;
		cmap['I'] = 0x0649;
		cmap['i'] = 0x0649;
		cmap['J'] = 0x062C;
		cmap['j'] = 0x062C;
		cmap['K'] = 0x0643;
		cmap['k'] = 0x0643;
		cmap['L'] = 0x0644;
		cmap['l'] = 0x0644;
		cmap['M'] = 0x0645;
		cmap['m'] = 0x0645;
		cmap['N'] = 0x0646;
		cmap['n'] = 0x0646;
		cmap['O'] = 0x0648;
		cmap['o'] = 0x0648;
		cmap['P'] = 0x067E;
		cmap['p'] = 0x067E;
		cmap['Q'] = 0x0642;
		cmap['q'] = 0x0642;
		cmap['R'] = 0x0631;
		cmap['r'] = 0x0631;
		cmap['S'] = 0x0633;
		cmap['s'] = 0x0633;
		cmap['T'] = 0x062A;
		cmap['t'] = 0x062A;
		cmap['U'] = 0x06C7;
		cmap['u'] = 0x06C7;
		cmap['V'] = 0x06CB;
		cmap['v'] = 0x06CB;
		cmap['W'] = 0x06CB;
		cmap['w'] = 0x06CB;
		cmap['X'] = 0x062E;
		cmap['x'] = 0x062E;
		cmap['Y'] = 0x064A;
		cmap['y'] = 0x064A;
		cmap['Z'] = 0x0632;
		cmap['z'] = 0x0632;
		cmap['É'] = 0x06D0;
		cmap['é'] = 0x06D0;
		cmap['Ö'] = 0x06C6;
		cmap['ö'] = 0x06C6;
		cmap['Ü'] = 0x06C8;
		cmap['ü'] = 0x06C8;

		// punctuation
		cmap[';'] = 0x061B;
		cmap['?'] = 0x061F;
		cmap[','] = 0x060C;

		for (i = 0; i < pform.length; i++)
			pform[i] = null;

		// Each entry lands at its code point minus BPAD, so cmap['a'] = 0x0627 gives index 0x27;
		// this is why cmap has to be filled before this point. Alif is WDBEG, so the letter after
		// it starts isolated and alif itself is never promoted.
		pform[cmap['a'] - BPAD] = new Ligatures((char) 0xFE8D, (char) 0xFE8D,
				(char) 0xFE8D, (char) 0xFE8E, Begtype.WDBEG);

		pform[cmap['e'] - BPAD] = new Ligatures((char) 0xFEE9, (char) 0xFEE9,
				(char) 0xFEE9, (char) 0xFEEA, Begtype.WDBEG);

		pform[cmap['b'] - BPAD] = new Ligatures((char) 0xFE8F, (char) 0xFE91,
				(char) 0xFE92, (char) 0xFE90, Begtype.NOBEG);

		pform[cmap['p'] - BPAD] = new Ligatures((char) 0xFB56, (char) 0xFB58,
				(char) 0xFB59, (char) 0xFB57, Begtype.NOBEG);

		pform[cmap['t'] - BPAD] = new Ligatures((char) 0xFE95, (char) 0xFE97,
				(char) 0xFE98, (char) 0xFE96, Begtype.NOBEG);

		pform[cmap['j'] - BPAD] = new Ligatures((char) 0xFE9D, (char) 0xFE9F,
				(char) 0xFEA0, (char) 0xFE9E, Begtype.NOBEG);

		pform[CHEE - BPAD] = new Ligatures((char) 0xFB7A, (char) 0xFB7C,
				(char) 0xFB7D, (char) 0xFB7B, Begtype.NOBEG);

		pform[cmap['x'] - BPAD] = new Ligatures((char) 0xFEA5, (char) 0xFEA7,
				(char) 0xFEA8, (char) 0xFEA6, Begtype.NOBEG);

		// For INBEG letters bform equals iform and mform equals eform, so the look-back in Reshape
		// leaves them as they are and they never join the following letter.
		pform[cmap['d'] - BPAD] = new Ligatures((char) 0xFEA9, (char) 0xFEA9,
				(char) 0xFEAA, (char) 0xFEAA, Begtype.INBEG);

		pform[cmap['r'] - BPAD] = new Ligatures((char) 0xFEAD, (char) 0xFEAD,
				(char) 0xFEAE, (char) 0xFEAE, Begtype.INBEG);

		pform[cmap['z'] - BPAD] = new Ligatures((char) 0xFEAF, (char) 0xFEAF,
				(char) 0xFEB0, (char) 0xFEB0, Begtype.INBEG);

		pform[SZEE - BPAD] = new Ligatures((char) 0xFB8A, (char) 0xFB8A,
				(char) 0xFB8B, (char) 0xFB8B, Begtype.INBEG);

		pform[cmap['s'] - BPAD] = new Ligatures((char) 0xFEB1, (char) 0xFEB3,
				(char) 0xFEB4, (char) 0xFEB2, Begtype.NOBEG);

		pform[SHEE - BPAD] = new Ligatures((char) 0xFEB5, (char) 0xFEB7,
				(char) 0xFEB8, (char) 0xFEB6, Begtype.NOBEG);

		pform[GHEE - BPAD] = new Ligatures((char) 0xFECD, (char) 0xFECF,
				(char) 0xFED0, (char) 0xFECE, Begtype.NOBEG);

		pform[cmap['f'] - BPAD] = new Ligatures((char) 0xFED1, (char) 0xFED3,
				(char) 0xFED4, (char) 0xFED2, Begtype.NOBEG);

		pform[cmap['q'] - BPAD] = new Ligatures((char) 0xFED5, (char) 0xFED7,
				(char) 0xFED8, (char) 0xFED6, Begtype.NOBEG);

		pform[cmap['k'] - BPAD] = new Ligatures((char) 0xFED9, (char) 0xFEDB,
				(char) 0xFEDC, (char) 0xFEDA, Begtype.NOBEG);

		pform[cmap['g'] - BPAD] = new Ligatures((char) 0xFB92, (char) 0xFB94,
				(char) 0xFB95, (char) 0xFB93, Begtype.NOBEG);

		pform[NGEE - BPAD] = new Ligatures((char) 0xFBD3, (char) 0xFBD5,
				(char) 0xFBD6, (char) 0xFBD4, Begtype.NOBEG);

		pform[cmap['l'] - BPAD] = new Ligatures((char) 0xFEDD, (char) 0xFEDF,
				(char) 0xFEE0, (char) 0xFEDE, Begtype.NOBEG);

		pform[cmap['m'] - BPAD] = new Ligatures((char) 0xFEE1, (char) 0xFEE3,
				(char) 0xFEE4, (char) 0xFEE2, Begtype.NOBEG);

		pform[cmap['n'] - BPAD] = new Ligatures((char) 0xFEE5, (char) 0xFEE7,
				(char) 0xFEE8, (char) 0xFEE6, Begtype.NOBEG);

		pform[cmap['h'] - BPAD] = new Ligatures((char) 0xFEEB, (char) 0xFEEB,
				(char) 0xFEEC, (char) 0xFEEC, Begtype.NOBEG);

		pform[cmap['h'] - BPAD] = new Ligatures((char) 0xFBAA, (char) 0xFBAA,
				(char) 0xFBAD, (char) 0xFBAD, Begtype.NOBEG);

		pform[cmap['o'] - BPAD] = new Ligatures((char) 0xFEED, (char) 0xFEED,
				(char) 0xFEEE, (char) 0xFEEE, Begtype.INBEG);

		pform[cmap['u'] - BPAD] = new Ligatures((char) 0xFBD7, (char) 0xFBD7,
				(char) 0xFBD8, (char) 0xFBD8, Begtype.INBEG);

		pform[cmap['ö'] - BPAD] = new Ligatures((char) 0xFBD9, (char) 0xFBD9,
				(char) 0xFBDA, (char) 0xFBDA, Begtype.INBEG);

		pform[cmap['ü'] - BPAD] = new Ligatures((char) 0xFBDB, (char) 0xFBDB,
				(char) 0xFBDC, (char) 0xFBDC, Begtype.INBEG);

		pform[cmap['w'] - BPAD] = new Ligatures((char) 0xFBDE, (char) 0xFBDE,
				(char) 0xFBDF, (char) 0xFBDF, Begtype.INBEG);

		pform[cmap['é'] - BPAD] = new Ligatures((char) 0xFBE4, (char) 0xFBE6,
				(char) 0xFBE7, (char) 0xFBE5, Begtype.NOBEG);

		pform[cmap['i'] - BPAD] = new Ligatures((char) 0xFEEF, (char) 0xFBE8,
				(char) 0xFBE9, (char) 0xFEF0, Begtype.NOBEG);

		pform[cmap['y'] - BPAD] = new Ligatures((char) 0xFEF1, (char) 0xFEF3,
				(char) 0xFEF4, (char) 0xFEF2, Begtype.NOBEG);

		// HAMZA is keyed by its constant, and its isolated slot holds the same character as its
		// initial slot.
		pform[HAMZA - BPAD] = new Ligatures((char) 0xFE8B, (char) 0xFE8B,
				(char) 0xFE8C, (char) 0xFE8A, Begtype.NOBEG);
	}

	/*
	 * Reshapes a string of unicode characters into their contextual
	 * presentation forms, joining lam followed by alif into a single
	 * lam-alif ligature.
	 * 
	 * @param val - unicode string
	 * @return presented string
	 */
	public String Reshape(String val) {
		// Rewrites punctuation, the &nbsp; entity and doubled spaces before shaping, in the order
		// written; each replace makes one non-overlapping pass.
		String wp = val.replace("-", "-").replace("،", " , ").replace("  ", " ")
				.replace(":", ":").replace("_", " - ").replace("&nbsp;", " ")
				.replace("؟", "?").replace("ـ", " - ").replace("؛", ";");

		// wc is the input char and pfwc the form chosen for it; ppfwc is the form first written
		// for the previous char, and prevwc is the previous input char.
		char wc, pfwc, ppfwc, prevwc;
		// Entry for lam, used to recognise a lam written just before an alif.
		Ligatures lsyn = pform[cmap['l'] - BPAD];
		// Starting at WDBEG makes the first letter isolated and skips the look-back, since no
		// previous slot exists yet.
		Begtype bt = Begtype.WDBEG;
		int i, j, n;

		n = wp.length();
		pfwc = 0;
		ppfwc = 0;
		prevwc = 0;

		// Each input char writes at most one slot, and an alif merged into lam-alif writes none,
		// so n slots are enough and j ends at most at n.
		char[] pfwp = new char[n];
		char[] wpval = wp.toCharArray();
		for (i = 0, j = 0; i < n; i++) {
			wc = wpval[i];

			// Only 0x0600 through 0x06FE are looked up, which keeps the index between 0 and 254,
			// inside pform's 256 entries.
			if ((BPAD <= wc) && (wc < BMAX)) {
				Ligatures syn = pform[wc - BPAD];
				if (syn != null) {

					// Picks a provisional form: isolated after a word break or a non-joining
					// letter, final after a letter that joins forward. The look-back below may
					// then promote the previous slot.
					if (bt == Begtype.WDBEG) {
						pfwc = syn.iform;
					} else if (bt == Begtype.INBEG) {
						pfwc = syn.iform;
					} else if (bt == Begtype.NOBEG) {
						pfwc = syn.eform;
					}

					// bt is non-WDBEG only right after a letter that had a pform entry, so here
					// tsyn is not null and j is at least 1.
					if (bt != Begtype.WDBEG) {
						Ligatures tsyn = pform[prevwc - BPAD];

						// handle lam-alif special ch
						if ((ppfwc == lsyn.iform) && (wc == cmap['a'])) {
							// isolated lam + alif becomes the isolated lam-alif
							pfwp[j - 1] = LA;
							// reset bt
							bt = Begtype.WDBEG;
							// continue skips writing a slot and skips updating ppfwc, prevwc and
							// j, so the alif disappears into the lam's slot. For example, lam then
							// alif: lam writes 0xFEDD, that slot becomes LA, and the output length
							// is 1.
							continue;
						} else if ((ppfwc == lsyn.eform) && (wc == cmap['a'])) {
							// final lam + alif becomes the final lam-alif
							pfwp[j - 1] = _LA;
							// reset bt
							bt = Begtype.WDBEG;
							continue;
						} else if (ppfwc == tsyn.iform) {
							pfwp[j - 1] = tsyn.bform;
						} else if (ppfwc == tsyn.eform) {
							// A previous letter written final is now joined on both sides and
							// becomes medial. A third beh turns the second slot from 0xFE90 into
							// 0xFE92, giving 0xFE91 0xFE92 0xFE90.
							pfwp[j - 1] = tsyn.mform;
						}
					}
					// set bt
					bt = syn.btype;
				} else {
					// An in-range char with no table entry is copied unchanged and ends the word,
					// the same as a char outside the range.
					pfwc = wc;
					bt = Begtype.WDBEG;
				}
			} else {
				pfwc = wc;
				bt = Begtype.WDBEG;
			}

			pfwp[j] = pfwc;
			// ppfwc keeps the form as first written, because the look-back rewrites only pfwp[j -
			// 1]; the next step can therefore still compare against iform or eform.
			ppfwc = pfwc;
			prevwc = wc;
			j++;
		}

		// Only the first j slots hold output; after lam-alif merges, the slots past j stay unused.
		String pfstr = new String(pfwp, 0, j);
		// append a space when the text holds a lam-alif ligature
		if (pfstr.contains(String.valueOf(LA))
				|| pfstr.contains(String.valueOf(_LA)))
			pfstr += " ";

		return pfstr;
	}

	/**
	 * True only for ASCII letters, so accented keys that cmap maps, such as 'é', give false.
	 */
	public Boolean isalpha(int ch) {
		return ('A' <= ch && ch <= 'Z' || 'a' <= ch && ch <= 'z') ? true
				: false;
	}
}
