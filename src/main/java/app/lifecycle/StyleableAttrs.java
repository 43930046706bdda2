/*
 * Gathers fixed lists of int ids into public static final arrays on one holder class that has no
 * methods and keeps no other state. Callers read a field by name, and where results come back by
 * position, index i lines up with the array's ith id, so element order is part of each array's
 * contract. Being final fixes only the field's reference: the elements stay writable, and since
 * every reader shares one instance, a write into an array would change it for all of them. Three
 * pairs of arrays have identical contents as separate instances, and five arrays are empty.
 */
package app.lifecycle;

// Attribute id arrays passed to styled attribute lookups.
public final class StyleableAttrs {
  /**
   * The constructor body is empty and sets nothing, since every field is static; an instance
   * offers no access beyond what the class name already gives.
   */
  public StyleableAttrs() {
  }

  /**
   * Six ids in ascending order. The last four, 2130969411 through 2130969425, also close
   * attrIdSetUpperA0 in the same order, and the first two of those four are also the tail of
   * attrIdSetUpperE1.
   */
  public static final int[] attrIdSetA = new int[]{
          2130969208,
          2130969212,
          2130969411,
          2130969415,
          2130969421,
          2130969425
  };

  /**
   * Twenty-nine ids, ascending. Indices 3 through 8 hold the consecutive run 2130968861 to
   * 2130968866, so index 5 holds 2130968863; the same run sits inside attrIdSetT2. Five of
   * attrIdSetF's six ids also appear here, but at other positions: 2130969164 is index 13 here and
   * index 3 in attrIdSetF.
   */
  public static final int[] attrIdSetB = new int[]{
          2130968651,
          2130968658,
          2130968659,
          2130968861,
          2130968862,
          2130968863,
          2130968864,
          2130968865,
          2130968866,
          2130968913,
          2130968951,
          2130968952,
          2130968989,
          2130969164,
          2130969171,
          2130969180,
          2130969181,
          2130969186,
          2130969206,
          2130969238,
          2130969361,
          2130969463,
          2130969564,
          2130969581,
          2130969582,
          2130969757,
          2130969761,
          2130969907,
          2130969920
  };

  /**
   * Holds a single id, so position 0 is the only valid index; the same value leads
   * attrIdSetUpperW, attrIdSetUpperF0 and attrIdSetR1.
   */
  public static final int[] attrIdSetC = new int[]{
          16842931
  };

  /**
   * Single id, the same value that opens attrIdSetUpperE; only index 0 is valid.
   */
  public static final int[] attrIdSetD = new int[]{
          16843071
  };

  /**
   * Empty array of length zero: a loop over it runs no iterations, and reading any index, even 0,
   * throws ArrayIndexOutOfBoundsException.
   */
  public static final int[] attrIdSetE = new int[]{

  };

  /**
   * Six ascending ids; all but 2130968797 at index 2 also appear in attrIdSetB, yet each array is
   * its own instance, so editing a shared id here leaves attrIdSetB unchanged.
   */
  public static final int[] attrIdSetF = new int[]{
          2130968651,
          2130968658,
          2130968797,
          2130969164,
          2130969761,
          2130969920
  };

  /**
   * Two ascending ids; index 0 holds the smaller, 2130969016.
   */
  public static final int[] attrIdSetG = new int[]{
          2130969016,
          2130969220
  };

  /**
   * Three consecutive ids starting at 2130968614, so each index equals the id minus that start;
   * index 2 gives 2130968616.
   */
  public static final int[] attrIdSetH = new int[]{
          2130968614,
          2130968615,
          2130968616
  };

  /**
   * Eight ascending ids; the one smaller value, 16842994, sorts first at index 0. 2130969349 and
   * 2130969350 here are the two ids that attrIdSetU leaves out between its runs 2130969345–348 and
   * 2130969351–359.
   */
  public static final int[] attrIdSetI = new int[]{
          16842994,
          2130968725,
          2130968726,
          2130969349,
          2130969350,
          2130969453,
          2130969700,
          2130969715
  };

  /**
   * Six ascending ids: 16843036, the run 16843156–16843158, then 16843532 and 16843533.
   * attrIdSetA2 holds exactly the same six in the same order but is a separate array object, so an
   * edit to one leaves the other unchanged.
   */
  public static final int[] attrIdSetJ = new int[]{
          16843036,
          16843156,
          16843157,
          16843158,
          16843532,
          16843533
  };

  /**
   * Two ascending ids; the second, 16843161, is also the first entry of attrIdSetL and the sole
   * entry of attrIdSetB2.
   */
  public static final int[] attrIdSetK = new int[]{
          16842960,
          16843161
  };

  /**
   * Four ascending ids: 16843161 at index 0, followed by the consecutive run 16843849–16843851 at
   * indices 1 to 3.
   */
  public static final int[] attrIdSetL = new int[]{
          16843161,
          16843849,
          16843850,
          16843851
  };

  /**
   * Eight ascending ids, three smaller values first, then five larger ones starting with
   * 2130968989, an id that recurs across many arrays here, among them attrIdSetB, attrIdSetZ,
   * attrIdSetF0 and the single-entry attrIdSetB0.
   */
  public static final int[] attrIdSetM = new int[]{
          16842964,
          16843919,
          16844096,
          2130968989,
          2130969023,
          2130969339,
          2130969340,
          2130969747
  };

  /**
   * Four ascending ids from 2130969741 to 2130969745 with 2130969743 left out, so positions do not
   * follow id minus start: index 2 holds 2130969744. The skipped id appears in attrIdSetUpperU0.
   */
  public static final int[] attrIdSetN = new int[]{
          2130969741,
          2130969742,
          2130969744,
          2130969745
  };

  /**
   * Three consecutive ids, 2130969332 to 2130969334, at indices 0 to 2.
   */
  public static final int[] attrIdSetO = new int[]{
          2130969332,
          2130969333,
          2130969334
  };

  /**
   * Empty, like attrIdSetE; it has no valid index and iterating it does nothing.
   */
  public static final int[] attrIdSetP = new int[]{

  };

  /**
   * Four ascending ids: one smaller value, 16843033, then 2130969732 and the adjacent pair
   * 2130969905, 2130969906.
   */
  public static final int[] attrIdSetQ = new int[]{
          16843033,
          2130969732,
          2130969905,
          2130969906
  };

  /**
   * Four ascending ids: 16843074 at index 0, then the run 2130969899–2130969901 at indices 1 to 3.
   * 16843074 also appears at index 2 of attrIdSetF2.
   */
  public static final int[] attrIdSetR = new int[]{
          16843074,
          2130969899,
          2130969900,
          2130969901
  };

  /**
   * Seven ascending ids: 16842804, the run 16843117–16843120, then 16843666 and 16843667. Its
   * first id also begins attrIdSetT, attrIdSetUpperH, attrIdSetA1, attrIdSetS2 and attrIdSetU2.
   */
  public static final int[] attrIdSetS = new int[]{
          16842804,
          16843117,
          16843118,
          16843119,
          16843120,
          16843666,
          16843667
  };

  /**
   * Twenty-two ascending ids. The runs 2130968968–971 and 2130968973–976 sit at indices 6 to 13
   * with 2130968972 left out, so index 10 holds 2130968973; that skipped id appears in
   * attrIdSetA0. The ids 2130969090, 2130969099, 2130969829 and 2130969878 here also end
   * attrIdSetN2.
   */
  public static final int[] attrIdSetT = new int[]{
          16842804,
          2130968644,
          2130968645,
          2130968646,
          2130968647,
          2130968648,
          2130968968,
          2130968969,
          2130968970,
          2130968971,
          2130968973,
          2130968974,
          2130968975,
          2130968976,
          2130968993,
          2130969055,
          2130969090,
          2130969099,
          2130969267,
          2130969342,
          2130969829,
          2130969878
  };

  /**
   * The largest array, 127 ascending ids. The two smaller values 16842839 and 16842926 come first;
   * 2130968576 to 2130968588 then fill indices 2 to 14, and the run resumes at 2130968590 after
   * skipping 2130968589, which appears in attrIdSetE1. Because of gaps like this, an index cannot
   * be found from an id by subtraction past index 14: index 15 holds 2130968590. Inserting or
   * removing an entry here shifts every later position.
   */
  public static final int[] attrIdSetU = new int[]{
          16842839,
          16842926,
          2130968576,
          2130968577,
          2130968578,
          2130968579,
          2130968580,
          2130968581,
          2130968582,
          2130968583,
          2130968584,
          2130968585,
          2130968586,
          2130968587,
          2130968588,
          2130968590,
          2130968591,
          2130968592,
          2130968593,
          2130968594,
          2130968595,
          2130968596,
          2130968597,
          2130968598,
          2130968599,
          2130968600,
          2130968601,
          2130968602,
          2130968603,
          2130968604,
          2130968605,
          2130968606,
          2130968607,
          2130968608,
          2130968613,
          2130968620,
          2130968621,
          2130968622,
          2130968623,
          2130968643,
          2130968688,
          2130968718,
          2130968719,
          2130968720,
          2130968721,
          2130968722,
          2130968728,
          2130968729,
          2130968751,
          2130968761,
          2130968811,
          2130968812,
          2130968813,
          2130968815,
          2130968816,
          2130968817,
          2130968818,
          2130968835,
          2130968837,
          2130968848,
          2130968876,
          2130968942,
          2130968947,
          2130968948,
          2130968954,
          2130968959,
          2130968980,
          2130968981,
          2130968985,
          2130968986,
          2130968988,
          2130969180,
          2130969198,
          2130969345,
          2130969346,
          2130969347,
          2130969348,
          2130969351,
          2130969352,
          2130969353,
          2130969354,
          2130969355,
          2130969356,
          2130969357,
          2130969358,
          2130969359,
          2130969506,
          2130969507,
          2130969508,
          2130969563,
          2130969565,
          2130969586,
          2130969588,
          2130969589,
          2130969590,
          2130969672,
          2130969676,
          2130969679,
          2130969680,
          2130969728,
          2130969729,
          2130969793,
          2130969852,
          2130969854,
          2130969855,
          2130969856,
          2130969858,
          2130969859,
          2130969860,
          2130969861,
          2130969867,
          2130969868,
          2130969922,
          2130969923,
          2130969925,
          2130969926,
          2130969966,
          2130969985,
          2130969986,
          2130969987,
          2130969988,
          2130969989,
          2130969990,
          2130969991,
          2130969992,
          2130969993,
          2130969994
  };

  /**
   * One id, 2130969624, which also appears in attrIdSetX1 and attrIdSetE2; only index 0 is valid.
   */
  public static final int[] attrIdSetV = new int[]{
          2130969624
  };

  /**
   * Two ids: 16843534 first, then 2130969679, which attrIdSetU also contains.
   */
  public static final int[] attrIdSetW = new int[]{
          16843534,
          2130969679
  };

  /**
   * Twelve ascending ids made of short runs, 2130968662–663, 2130968665–667, 2130969183–184 and
   * 2130969964–965, with single ids between them; 2130968664 is skipped.
   */
  public static final int[] attrIdSetX = new int[]{
          2130968652,
          2130968662,
          2130968663,
          2130968665,
          2130968666,
          2130968667,
          2130969183,
          2130969184,
          2130969410,
          2130969470,
          2130969964,
          2130969965
  };

  /**
   * Nine ascending ids, 16843065 first. 2130969208 at index 2 is also attrIdSetA's first entry.
   * 2130969935 also appears in attrIdSetUpperV1 next to 2130969936, 2130969937 and 2130969939,
   * while this array holds 2130969938 and 2130969940 instead.
   */
  public static final int[] attrIdSetY = new int[]{
          16843065,
          2130969169,
          2130969208,
          2130969422,
          2130969692,
          2130969694,
          2130969935,
          2130969938,
          2130969940
  };

  /**
   * Twelve ascending ids with the consecutive run 2130969041–2130969045 at indices 2 to 6. Its
   * last three, 2130969499, 2130969501 and 2130969502, appear in the same order in attrIdSetUpperB
   * and attrIdSetR0, each followed there by 2130969505.
   */
  public static final int[] attrIdSetZ = new int[]{
          2130968660,
          2130968989,
          2130969041,
          2130969042,
          2130969043,
          2130969044,
          2130969045,
          2130969172,
          2130969462,
          2130969499,
          2130969501,
          2130969502
  };

  /**
   * Two ascending ids, 16843072 and 2130969232.
   */
  public static final int[] attrIdSetUpperA = new int[]{
          16843072,
          2130969232
  };

  /**
   * Twenty-two ascending ids. Indices 13 through 19 hold exactly the seven ids of attrIdSetR0 in
   * the same order, so index 13 here matches index 0 there. The run 2130968677–681 is followed by
   * 2130968683–685, skipping 2130968682, which is the sole entry of attrIdSetUpperP1.
   */
  public static final int[] attrIdSetUpperB = new int[]{
          16843039,
          16843040,
          16843840,
          2130968660,
          2130968677,
          2130968678,
          2130968679,
          2130968680,
          2130968681,
          2130968683,
          2130968684,
          2130968685,
          2130969106,
          2130969367,
          2130969368,
          2130969369,
          2130969499,
          2130969501,
          2130969502,
          2130969505,
          2130969685,
          2130969688
  };

  /**
   * A single id, 2130968627; only index 0 exists.
   */
  public static final int[] attrIdSetUpperC = new int[]{
          2130968627
  };

  /**
   * Two ascending ids, 2130969585 and 2130969690.
   */
  public static final int[] attrIdSetUpperD = new int[]{
          2130969585,
          2130969690
  };

  /**
   * Thirteen ascending ids. Its last five, 2130968867, 868, 870, 871 and 873, are a subset of the
   * unbroken run 2130968867–873 in attrIdSetUpperT1, so 2130968870 is index 10 here but index 3
   * there.
   */
  public static final int[] attrIdSetUpperE = new int[]{
          16843071,
          16843072,
          2130968734,
          2130968735,
          2130968736,
          2130968739,
          2130968740,
          2130968742,
          2130968867,
          2130968868,
          2130968870,
          2130968871,
          2130968873
  };

  /**
   * Six ascending ids: 16843247–16843249, then 2130968950, 2130969767 and 2130969768. All six
   * occur in attrIdSetH2 and attrIdSetI2 in the same relative order, but those arrays insert
   * 16843627 and 16843628 after the first three, so from index 3 on their positions are two
   * higher.
   */
  public static final int[] attrIdSetUpperF = new int[]{
          16843247,
          16843248,
          16843249,
          2130968950,
          2130969767,
          2130969768
  };

  /**
   * Four ascending ids: 16843016, then the consecutive run 2130968748–2130968750.
   */
  public static final int[] attrIdSetUpperG = new int[]{
          16843016,
          2130968748,
          2130968749,
          2130968750
  };

  /**
   * Forty-two ascending ids: seven smaller values first, then ids from 2130968754 onward in short
   * runs, including 2130968766–772 and 2130968790–796. It ends with 2130969685, 2130969688,
   * 2130969696, 2130969869 and 2130969879; the pair 2130969685, 2130969688 recurs in many arrays
   * here and forms the whole of attrIdSetUpperY0.
   */
  public static final int[] attrIdSetUpperH = new int[]{
          16842804,
          16842901,
          16842904,
          16842923,
          16843039,
          16843087,
          16843237,
          2130968754,
          2130968755,
          2130968759,
          2130968760,
          2130968762,
          2130968763,
          2130968764,
          2130968766,
          2130968767,
          2130968768,
          2130968769,
          2130968770,
          2130968771,
          2130968772,
          2130968777,
          2130968778,
          2130968779,
          2130968781,
          2130968790,
          2130968791,
          2130968792,
          2130968793,
          2130968794,
          2130968795,
          2130968796,
          2130969005,
          2130969170,
          2130969187,
          2130969192,
          2130969631,
          2130969685,
          2130969688,
          2130969696,
          2130969869,
          2130969879
  };

  /**
   * Seven ascending ids; 2130969683 and 2130969718 also appear in attrIdSetUpperR0, where
   * 2130968752 leads in place of this array's 2130968753.
   */
  public static final int[] attrIdSetUpperI = new int[]{
          2130968753,
          2130968773,
          2130968774,
          2130968775,
          2130969683,
          2130969716,
          2130969718
  };

  /**
   * Eight consecutive ids, 2130968896 to 2130968903, so an index is the id minus 2130968896: id
   * 2130968900 sits at index 4.
   */
  public static final int[] attrIdSetUpperJ = new int[]{
          2130968896,
          2130968897,
          2130968898,
          2130968899,
          2130968900,
          2130968901,
          2130968902,
          2130968903
  };

  /**
   * Three ascending ids, 2130969209, 2130969211 and 2130969217.
   */
  public static final int[] attrIdSetUpperK = new int[]{
          2130969209,
          2130969211,
          2130969217
  };

  /**
   * Two ascending ids, 2130968786 and 2130968789.
   */
  public static final int[] attrIdSetUpperL = new int[]{
          2130968786,
          2130968789
  };

  /**
   * Three ascending ids; the middle one, 2130969398, is the sole entry of attrIdSetUpperI1.
   */
  public static final int[] attrIdSetUpperM = new int[]{
          2130968787,
          2130969398,
          2130969684
  };

  /**
   * Twenty-three ascending ids. Indices 4 to 11 hold the consecutive run 2130969025–2130969032, so
   * index 7 holds 2130969028; before it come 2130968802–804 and 2130968874 at index 3, and after
   * it scattered ids up to 2130969921.
   */
  public static final int[] attrIdSetUpperN = new int[]{
          2130968802,
          2130968803,
          2130968804,
          2130968874,
          2130969025,
          2130969026,
          2130969027,
          2130969028,
          2130969029,
          2130969030,
          2130969031,
          2130969032,
          2130969039,
          2130969101,
          2130969413,
          2130969656,
          2130969658,
          2130969748,
          2130969907,
          2130969909,
          2130969910,
          2130969917,
          2130969921
  };

  /**
   * Two adjacent ids, 2130969276 and 2130969277.
   */
  public static final int[] attrIdSetUpperO = new int[]{
          2130969276,
          2130969277
  };

  /**
   * Five ascending ids: three smaller values, 16843173, 16843551 and 16844359, then 2130968628 and
   * 2130969263. 16843173 also appears in attrIdSetO0 and attrIdSetO1.
   */
  public static final int[] attrIdSetUpperP = new int[]{
          16843173,
          16843551,
          16844359,
          2130968628,
          2130969263
  };

  /**
   * Four ascending ids: 16843015, 2130968723, and the pair 2130968730, 2130968731.
   */
  public static final int[] attrIdSetUpperQ = new int[]{
          16843015,
          2130968723,
          2130968730,
          2130968731
  };

  /**
   * 109 ascending ids. After thirteen smaller scattered values comes the run 16843551–16843560 at
   * indices 13 to 22, and later the long runs 2130969066–078, 2130969080–084, 2130969278–319 and
   * 2130969321–328. The gaps at 2130969079 and 2130969320 mean positions cannot be derived by
   * subtraction across them. attrIdSetUpperU repeats these contents except 2130969967 and adds
   * three ids, so shared ids sit at different indices in the two arrays.
   */
  public static final int[] attrIdSetUpperR = new int[]{
          16842948,
          16842960,
          16842972,
          16842996,
          16842997,
          16842999,
          16843000,
          16843001,
          16843002,
          16843039,
          16843040,
          16843071,
          16843072,
          16843551,
          16843552,
          16843553,
          16843554,
          16843555,
          16843556,
          16843557,
          16843558,
          16843559,
          16843560,
          16843701,
          16843702,
          16843770,
          16843840,
          2130968631,
          2130968671,
          2130968672,
          2130968673,
          2130968745,
          2130968857,
          2130968967,
          2130969066,
          2130969067,
          2130969068,
          2130969069,
          2130969070,
          2130969071,
          2130969072,
          2130969073,
          2130969074,
          2130969075,
          2130969076,
          2130969077,
          2130969078,
          2130969080,
          2130969081,
          2130969082,
          2130969083,
          2130969084,
          2130969278,
          2130969279,
          2130969280,
          2130969281,
          2130969282,
          2130969283,
          2130969284,
          2130969285,
          2130969286,
          2130969287,
          2130969288,
          2130969289,
          2130969290,
          2130969291,
          2130969292,
          2130969293,
          2130969294,
          2130969295,
          2130969296,
          2130969297,
          2130969298,
          2130969299,
          2130969300,
          2130969301,
          2130969302,
          2130969303,
          2130969304,
          2130969305,
          2130969306,
          2130969307,
          2130969308,
          2130969309,
          2130969310,
          2130969311,
          2130969312,
          2130969313,
          2130969314,
          2130969315,
          2130969316,
          2130969317,
          2130969318,
          2130969319,
          2130969321,
          2130969322,
          2130969323,
          2130969324,
          2130969325,
          2130969326,
          2130969327,
          2130969328,
          2130969447,
          2130969448,
          2130969514,
          2130969528,
          2130969944,
          2130969946,
          2130969967
  };

  /**
   * Ninety ascending ids that share the long runs 2130969066–078, 2130969080–084, 2130969278–319
   * and 2130969321–328 with attrIdSetUpperR and attrIdSetUpperU, yet hold none of the
   * 16843551–16843560 run those arrays carry, and add, among others, 16842965–16842969,
   * 2130968854, 2130969270 and 2130969331.
   */
  public static final int[] attrIdSetUpperS = new int[]{
          16842948,
          16842965,
          16842966,
          16842967,
          16842968,
          16842969,
          16842972,
          16843039,
          16843040,
          16843071,
          16843072,
          16843699,
          16843700,
          16843840,
          2130968671,
          2130968672,
          2130968673,
          2130968745,
          2130968854,
          2130968857,
          2130969066,
          2130969067,
          2130969068,
          2130969069,
          2130969070,
          2130969071,
          2130969072,
          2130969073,
          2130969074,
          2130969075,
          2130969076,
          2130969077,
          2130969078,
          2130969080,
          2130969081,
          2130969082,
          2130969083,
          2130969084,
          2130969270,
          2130969278,
          2130969279,
          2130969280,
          2130969281,
          2130969282,
          2130969283,
          2130969284,
          2130969285,
          2130969286,
          2130969287,
          2130969288,
          2130969289,
          2130969290,
          2130969291,
          2130969292,
          2130969293,
          2130969294,
          2130969295,
          2130969296,
          2130969297,
          2130969298,
          2130969299,
          2130969300,
          2130969301,
          2130969302,
          2130969303,
          2130969304,
          2130969305,
          2130969306,
          2130969307,
          2130969308,
          2130969309,
          2130969310,
          2130969311,
          2130969312,
          2130969313,
          2130969314,
          2130969315,
          2130969316,
          2130969317,
          2130969318,
          2130969319,
          2130969321,
          2130969322,
          2130969323,
          2130969324,
          2130969325,
          2130969326,
          2130969327,
          2130969328,
          2130969331
  };

  /**
   * Two ascending ids, 2130968859 and 2130969532.
   */
  public static final int[] attrIdSetUpperT = new int[]{
          2130968859,
          2130969532
  };

  /**
   * 111 ascending ids: attrIdSetUpperR's contents without 2130969967, plus 16843189, 16843190 and
   * 2130968937. The two extra smaller ids take indices 13 and 14, pushing the 16843551–16843560
   * run to indices 15 to 24, two later than in attrIdSetUpperR, so an index from one array cannot
   * be reused on the other.
   */
  public static final int[] attrIdSetUpperU = new int[]{
          16842948,
          16842960,
          16842972,
          16842996,
          16842997,
          16842999,
          16843000,
          16843001,
          16843002,
          16843039,
          16843040,
          16843071,
          16843072,
          16843189,
          16843190,
          16843551,
          16843552,
          16843553,
          16843554,
          16843555,
          16843556,
          16843557,
          16843558,
          16843559,
          16843560,
          16843701,
          16843702,
          16843770,
          16843840,
          2130968631,
          2130968671,
          2130968672,
          2130968673,
          2130968745,
          2130968857,
          2130968937,
          2130968967,
          2130969066,
          2130969067,
          2130969068,
          2130969069,
          2130969070,
          2130969071,
          2130969072,
          2130969073,
          2130969074,
          2130969075,
          2130969076,
          2130969077,
          2130969078,
          2130969080,
          2130969081,
          2130969082,
          2130969083,
          2130969084,
          2130969278,
          2130969279,
          2130969280,
          2130969281,
          2130969282,
          2130969283,
          2130969284,
          2130969285,
          2130969286,
          2130969287,
          2130969288,
          2130969289,
          2130969290,
          2130969291,
          2130969292,
          2130969293,
          2130969294,
          2130969295,
          2130969296,
          2130969297,
          2130969298,
          2130969299,
          2130969300,
          2130969301,
          2130969302,
          2130969303,
          2130969304,
          2130969305,
          2130969306,
          2130969307,
          2130969308,
          2130969309,
          2130969310,
          2130969311,
          2130969312,
          2130969313,
          2130969314,
          2130969315,
          2130969316,
          2130969317,
          2130969318,
          2130969319,
          2130969321,
          2130969322,
          2130969323,
          2130969324,
          2130969325,
          2130969326,
          2130969327,
          2130969328,
          2130969447,
          2130969448,
          2130969514,
          2130969528,
          2130969944,
          2130969946
  };

  /**
   * Two ascending ids, 2130969262 and 2130969746.
   */
  public static final int[] attrIdSetUpperV = new int[]{
          2130969262,
          2130969746
  };

  /**
   * Seven ascending ids: 16842931 first, the run 2130969273–275, then 2130969320 and the pair
   * 2130969329, 2130969330. 2130969320 is the id that attrIdSetUpperR, attrIdSetUpperS,
   * attrIdSetUpperU and attrIdSetUpperA0 skip inside their long runs.
   */
  public static final int[] attrIdSetUpperW = new int[]{
          16842931,
          2130969273,
          2130969274,
          2130969275,
          2130969320,
          2130969329,
          2130969330
  };

  /**
   * Nine ascending ids: 2130968642, then 2130968907–912 at indices 1 to 6, then 2130968914 and
   * 2130968915. The skipped 2130968913 appears in attrIdSetB.
   */
  public static final int[] attrIdSetUpperX = new int[]{
          2130968642,
          2130968907,
          2130968908,
          2130968909,
          2130968910,
          2130968911,
          2130968912,
          2130968914,
          2130968915
  };

  /**
   * Fifteen ascending ids. attrIdSetW1 holds fourteen of them plus eleven more, leaving out only
   * 2130969560, and the two arrays agree on position only for indices 0 to 4.
   */
  public static final int[] attrIdSetUpperY = new int[]{
          2130968617,
          2130968618,
          2130968669,
          2130968670,
          2130968717,
          2130969558,
          2130969559,
          2130969560,
          2130969660,
          2130969661,
          2130969662,
          2130969663,
          2130969664,
          2130969933,
          2130969953
  };

  /**
   * Twelve ascending ids: the run 16843250–16843255 at indices 0 to 5, then 2130968943–945,
   * 2130968949, 2130969466 and 2130969566.
   */
  public static final int[] attrIdSetUpperZ = new int[]{
          16843250,
          16843251,
          16843252,
          16843253,
          16843254,
          16843255,
          2130968943,
          2130968944,
          2130968945,
          2130968949,
          2130969466,
          2130969566
  };

  /**
   * Eight ascending ids. 2130968972 at index 4 is the id attrIdSetT skips between its two runs.
   */
  public static final int[] attrIdSetA0 = new int[]{
          2130968639,
          2130968641,
          2130968668,
          2130968810,
          2130968972,
          2130969105,
          2130969727,
          2130969882
  };

  /**
   * One id, 2130968989, the value that attrIdSetM, attrIdSetZ, attrIdSetD0, attrIdSetF0 and
   * several others also contain; index 0 only.
   */
  public static final int[] attrIdSetB0 = new int[]{
          2130968989
  };

  /**
   * One id, 2130969958, which also ends attrIdSetUpperI0.
   */
  public static final int[] attrIdSetC0 = new int[]{
          2130969958
  };

  /**
   * Six ascending ids, including 2130968989 at index 1 and 2130969170, which also appears in
   * attrIdSetUpperH and attrIdSetF0.
   */
  public static final int[] attrIdSetD0 = new int[]{
          2130968801,
          2130968989,
          2130969033,
          2130969170,
          2130969696,
          2130969710
  };

  /**
   * Two adjacent ids, 2130968675 and 2130968676; attrIdSetG0 holds just the first of them.
   */
  public static final int[] attrIdSetE0 = new int[]{
          2130968675,
          2130968676
  };

  /**
   * Seventeen ascending ids: 16842766 first, then ids from 2130968660 to 2130969955. It carries
   * 2130968989 at index 4 and the pair 2130969685, 2130969688 at indices 13 and 14.
   */
  public static final int[] attrIdSetF0 = new int[]{
          16842766,
          2130968660,
          2130968661,
          2130968687,
          2130968989,
          2130969005,
          2130969046,
          2130969047,
          2130969170,
          2130969185,
          2130969412,
          2130969580,
          2130969631,
          2130969685,
          2130969688,
          2130969696,
          2130969955
  };

  /**
   * One id, equal to index 0 of attrIdSetE0; the two arrays are separate objects.
   */
  public static final int[] attrIdSetG0 = new int[]{
          2130968675
  };

  /**
   * Two ascending ids, 2130969249 and 2130969343.
   */
  public static final int[] attrIdSetH0 = new int[]{
          2130969249,
          2130969343
  };

  /**
   * Seven consecutive ids, 2130969091 to 2130969097, so index equals id minus 2130969091: index 6
   * is 2130969097.
   */
  public static final int[] attrIdSetI0 = new int[]{
          2130969091,
          2130969092,
          2130969093,
          2130969094,
          2130969095,
          2130969096,
          2130969097
  };

  /**
   * Ten ascending ids: five smaller values from 16844082 to 16844144, then 2130969089, the run
   * 2130969098–2130969100 and 2130969951.
   */
  public static final int[] attrIdSetJ0 = new int[]{
          16844082,
          16844083,
          16844095,
          16844143,
          16844144,
          2130969089,
          2130969098,
          2130969099,
          2130969100,
          2130969951
  };

  /**
   * Three ascending ids: two smaller values, then 2130969102.
   */
  public static final int[] attrIdSetK0 = new int[]{
          16843017,
          16843264,
          2130969102
  };

  /**
   * Three ascending ids; attrIdSetM0 drops the middle one, 16842960, so 16842961 is index 2 here
   * but index 1 there.
   */
  public static final int[] attrIdSetL0 = new int[]{
          16842755,
          16842960,
          16842961
  };

  /**
   * Two ascending ids, attrIdSetL0 without its middle entry.
   */
  public static final int[] attrIdSetM0 = new int[]{
          16842755,
          16842961
  };

  /**
   * Twelve ascending ids: 16843165, 16843166, 16843169–16843172, 16843265, 16843275, and the run
   * 16844048–16844051 at indices 8 to 11.
   */
  public static final int[] attrIdSetN0 = new int[]{
          16843165,
          16843166,
          16843169,
          16843170,
          16843171,
          16843172,
          16843265,
          16843275,
          16844048,
          16844049,
          16844050,
          16844051
  };

  /**
   * Two ascending ids, 16843173 and 16844052; the second is one past the last id of attrIdSetN0.
   */
  public static final int[] attrIdSetO0 = new int[]{
          16843173,
          16844052
  };

  /**
   * Ten consecutive ids, 2130969593 to 2130969602; attrIdSetUpperM1 holds the ids just below and
   * just above this run, 2130969591–592 and 2130969603–609, with no overlap.
   */
  public static final int[] attrIdSetP0 = new int[]{
          2130969593,
          2130969594,
          2130969595,
          2130969596,
          2130969597,
          2130969598,
          2130969599,
          2130969600,
          2130969601,
          2130969602
  };

  /**
   * Nine ascending ids from 2130968630 to 2130969978, with 2130969644 and 2130969645 adjacent at
   * indices 5 and 6.
   */
  public static final int[] attrIdSetQ0 = new int[]{
          2130968630,
          2130968705,
          2130968875,
          2130968904,
          2130969493,
          2130969644,
          2130969645,
          2130969654,
          2130969978
  };

  /**
   * Seven ascending ids, equal in value and order to indices 13 to 19 of attrIdSetUpperB, though
   * held in a separate array.
   */
  public static final int[] attrIdSetR0 = new int[]{
          2130969367,
          2130969368,
          2130969369,
          2130969499,
          2130969501,
          2130969502,
          2130969505
  };

  /**
   * Eighteen ascending ids: the run 16843551–16843560 at indices 0 to 9, 16843770, 16843840, then
   * six larger ids ending with 2130969944, 2130969946. attrIdSetV2 repeats indices 1 to 11 here at
   * its indices 0 to 10.
   */
  public static final int[] attrIdSetS0 = new int[]{
          16843551,
          16843552,
          16843553,
          16843554,
          16843555,
          16843556,
          16843557,
          16843558,
          16843559,
          16843560,
          16843770,
          16843840,
          2130968906,
          2130969104,
          2130969447,
          2130969449,
          2130969944,
          2130969946
  };

  /**
   * Twenty ascending ids. It matches attrIdSetS0 except that 16843552 and 16843553 are absent and
   * the run 2130969980–2130969983 is appended, so each shared id after index 0 sits two positions
   * earlier than in attrIdSetS0.
   */
  public static final int[] attrIdSetT0 = new int[]{
          16843551,
          16843554,
          16843555,
          16843556,
          16843557,
          16843558,
          16843559,
          16843560,
          16843770,
          16843840,
          2130968906,
          2130969104,
          2130969447,
          2130969449,
          2130969944,
          2130969946,
          2130969980,
          2130969981,
          2130969982,
          2130969983
  };

  /**
   * Empty; length zero, no valid index.
   */
  public static final int[] attrIdSetU0 = new int[]{

  };

  /**
   * Empty as well, a zero-length array separate from attrIdSetU0.
   */
  public static final int[] attrIdSetV0 = new int[]{

  };

  /**
   * Also empty; code that indexes it throws instead of reading a value.
   */
  public static final int[] attrIdSetW0 = new int[]{

  };

  /**
   * Twelve ascending ids with the run 2130969517–2130969520 at indices 6 to 9; 2130968906,
   * 2130969104 and 2130969449 are shared with attrIdSetS0, attrIdSetT0 and attrIdSetY0.
   */
  public static final int[] attrIdSetX0 = new int[]{
          2130968906,
          2130968967,
          2130969104,
          2130969260,
          2130969449,
          2130969514,
          2130969517,
          2130969518,
          2130969519,
          2130969520,
          2130969719,
          2130969944
  };

  /**
   * Twenty ascending ids, identical to attrIdSetT0 at indices 0 to 15. The last four differ,
   * 2130969979–2130969982 here against 2130969980–2130969983 there, so index 16 holds 2130969979
   * here and 2130969980 there.
   */
  public static final int[] attrIdSetY0 = new int[]{
          16843551,
          16843554,
          16843555,
          16843556,
          16843557,
          16843558,
          16843559,
          16843560,
          16843770,
          16843840,
          2130968906,
          2130969104,
          2130969447,
          2130969449,
          2130969944,
          2130969946,
          2130969979,
          2130969980,
          2130969981,
          2130969982
  };

  /**
   * Ten ascending ids: 2130969104, the run 2130969449–451, 2130969474, 2130969476, 2130969477 and
   * the run 2130969948–950.
   */
  public static final int[] attrIdSetZ0 = new int[]{
          2130969104,
          2130969449,
          2130969450,
          2130969451,
          2130969474,
          2130969476,
          2130969477,
          2130969948,
          2130969949,
          2130969950
  };

  /**
   * Sixty-seven ascending ids. Its long run from 2130969278 breaks at 2130969309 and again at
   * 2130969320, unlike attrIdSetUpperR, attrIdSetUpperS and attrIdSetUpperU, whose runs lack only
   * 2130969320; attrIdSetUpperG1 holds 2130969309. The array ends with attrIdSetA's last four ids.
   */
  public static final int[] attrIdSetUpperA0 = new int[]{
          16842948,
          16842996,
          16842997,
          16842999,
          16843000,
          16843001,
          16843002,
          16843701,
          16843702,
          2130968671,
          2130968672,
          2130968673,
          2130968745,
          2130968857,
          2130969278,
          2130969279,
          2130969280,
          2130969281,
          2130969282,
          2130969283,
          2130969284,
          2130969285,
          2130969286,
          2130969287,
          2130969288,
          2130969289,
          2130969290,
          2130969291,
          2130969292,
          2130969293,
          2130969294,
          2130969295,
          2130969296,
          2130969297,
          2130969298,
          2130969299,
          2130969300,
          2130969301,
          2130969302,
          2130969303,
          2130969304,
          2130969305,
          2130969306,
          2130969307,
          2130969308,
          2130969310,
          2130969311,
          2130969312,
          2130969313,
          2130969314,
          2130969315,
          2130969316,
          2130969317,
          2130969318,
          2130969319,
          2130969321,
          2130969322,
          2130969323,
          2130969324,
          2130969325,
          2130969326,
          2130969327,
          2130969328,
          2130969411,
          2130969415,
          2130969421,
          2130969425
  };

  /**
   * Fifty-one consecutive ids, 2130969108 to 2130969158, with no gaps, so index equals id minus
   * 2130969108: index 10 is 2130969118 and the last index, 50, is 2130969158.
   */
  public static final int[] attrIdSetUpperB0 = new int[]{
          2130969108,
          2130969109,
          2130969110,
          2130969111,
          2130969112,
          2130969113,
          2130969114,
          2130969115,
          2130969116,
          2130969117,
          2130969118,
          2130969119,
          2130969120,
          2130969121,
          2130969122,
          2130969123,
          2130969124,
          2130969125,
          2130969126,
          2130969127,
          2130969128,
          2130969129,
          2130969130,
          2130969131,
          2130969132,
          2130969133,
          2130969134,
          2130969135,
          2130969136,
          2130969137,
          2130969138,
          2130969139,
          2130969140,
          2130969141,
          2130969142,
          2130969143,
          2130969144,
          2130969145,
          2130969146,
          2130969147,
          2130969148,
          2130969149,
          2130969150,
          2130969151,
          2130969152,
          2130969153,
          2130969154,
          2130969155,
          2130969156,
          2130969157,
          2130969158
  };

  /**
   * Nine consecutive ids, 2130969480 to 2130969488; index equals id minus 2130969480.
   */
  public static final int[] attrIdSetUpperC0 = new int[]{
          2130969480,
          2130969481,
          2130969482,
          2130969483,
          2130969484,
          2130969485,
          2130969486,
          2130969487,
          2130969488
  };

  /**
   * Seventy-one ascending ids. The longest unbroken stretch is 2130969536 to 2130969557,
   * twenty-two ids at indices 39 to 60; earlier runs include 2130968706–716 at indices 1 to 11 and
   * 2130969199–204. Gaps between runs mean an index must be counted, not computed from the id.
   */
  public static final int[] attrIdSetUpperD0 = new int[]{
          2130968674,
          2130968706,
          2130968707,
          2130968708,
          2130968709,
          2130968710,
          2130968711,
          2130968712,
          2130968713,
          2130968714,
          2130968715,
          2130968716,
          2130968917,
          2130968922,
          2130968923,
          2130968926,
          2130968927,
          2130968928,
          2130968929,
          2130968930,
          2130968938,
          2130968939,
          2130968940,
          2130968941,
          2130969013,
          2130969162,
          2130969163,
          2130969199,
          2130969200,
          2130969201,
          2130969202,
          2130969203,
          2130969204,
          2130969257,
          2130969495,
          2130969496,
          2130969497,
          2130969525,
          2130969527,
          2130969536,
          2130969537,
          2130969538,
          2130969539,
          2130969540,
          2130969541,
          2130969542,
          2130969543,
          2130969544,
          2130969545,
          2130969546,
          2130969547,
          2130969548,
          2130969549,
          2130969550,
          2130969551,
          2130969552,
          2130969553,
          2130969554,
          2130969555,
          2130969556,
          2130969557,
          2130969646,
          2130969647,
          2130969648,
          2130969650,
          2130969651,
          2130969652,
          2130969653,
          2130969671,
          2130969673,
          2130969903
  };

  /**
   * Nine ascending ids: five smaller values including the run 16843046–16843048, then 2130968952,
   * 2130968957, 2130969416 and 2130969695.
   */
  public static final int[] attrIdSetUpperE0 = new int[]{
          16842927,
          16842948,
          16843046,
          16843047,
          16843048,
          2130968952,
          2130968957,
          2130969416,
          2130969695
  };

  /**
   * Four ascending ids, 16842931 to 16843137; the first is attrIdSetC's lone entry.
   */
  public static final int[] attrIdSetUpperF0 = new int[]{
          16842931,
          16842996,
          16842997,
          16843137
  };

  /**
   * Two ascending ids, 2130969205 and 2130969210.
   */
  public static final int[] attrIdSetUpperG0 = new int[]{
          2130969205,
          2130969210
  };

  /**
   * Two adjacent ids, 16843436 and 16843437.
   */
  public static final int[] attrIdSetUpperH0 = new int[]{
          16843436,
          16843437
  };

  /**
   * Five ascending ids; the first four are exactly attrIdSetM1 and the last, 2130969958, is
   * attrIdSetC0's lone entry.
   */
  public static final int[] attrIdSetUpperI0 = new int[]{
          16842930,
          16843256,
          2130969006,
          2130969007,
          2130969958
  };

  /**
   * Three ascending ids: 2130968782, then the adjacent pair 2130969196, 2130969197.
   */
  public static final int[] attrIdSetUpperJ0 = new int[]{
          2130968782,
          2130969196,
          2130969197
  };

  /**
   * One id, 2130969615; only index 0 is valid.
   */
  public static final int[] attrIdSetUpperK0 = new int[]{
          2130969615
  };

  /**
   * Three ascending ids: 2130969360, then the pair 2130969458, 2130969459.
   */
  public static final int[] attrIdSetUpperL0 = new int[]{
          2130969360,
          2130969458,
          2130969459
  };

  /**
   * Eight ascending ids with the run 2130969213–2130969216 at indices 2 to 5.
   */
  public static final int[] attrIdSetUpperM0 = new int[]{
          2130968732,
          2130969207,
          2130969213,
          2130969214,
          2130969215,
          2130969216,
          2130969419,
          2130969489
  };

  /**
   * Four consecutive ids, 2130968653 to 2130968656, at indices 0 to 3.
   */
  public static final int[] attrIdSetUpperN0 = new int[]{
          2130968653,
          2130968654,
          2130968655,
          2130968656
  };

  /**
   * Six consecutive ids, 2130969370 to 2130969375; index 5 holds the last.
   */
  public static final int[] attrIdSetUpperO0 = new int[]{
          2130969370,
          2130969371,
          2130969372,
          2130969373,
          2130969374,
          2130969375
  };

  /**
   * Three ascending ids: 16843296, then the pair 2130969713, 2130969714.
   */
  public static final int[] attrIdSetUpperP0 = new int[]{
          16843296,
          2130969713,
          2130969714
  };

  /**
   * Twenty-one ascending ids. Indices 1 to 4 hold the run 16843191–16843194, which also opens
   * attrIdSetUpperT0 at indices 0 to 3; the pair 2130969749, 2130969750 closes this array as it
   * closes attrIdSetUpperU0 and attrIdSetUpperT1.
   */
  public static final int[] attrIdSetUpperQ0 = new int[]{
          16842964,
          16843191,
          16843192,
          16843193,
          16843194,
          16843237,
          2130968660,
          2130968661,
          2130968884,
          2130968989,
          2130969186,
          2130969188,
          2130969189,
          2130969190,
          2130969193,
          2130969194,
          2130969631,
          2130969685,
          2130969688,
          2130969749,
          2130969750
  };

  /**
   * Three ascending ids: 2130968752, then 2130969683 and 2130969718, both also in attrIdSetUpperI.
   */
  public static final int[] attrIdSetUpperR0 = new int[]{
          2130968752,
          2130969683,
          2130969718
  };

  /**
   * Ten ascending ids: 16843277, the run 2130968918–921, two scattered ids, and the run
   * 2130969995–997 at indices 7 to 9.
   */
  public static final int[] attrIdSetUpperS0 = new int[]{
          16843277,
          2130968918,
          2130968919,
          2130968920,
          2130968921,
          2130969469,
          2130969587,
          2130969995,
          2130969996,
          2130969997
  };

  /**
   * Ten ascending ids: the four smaller ids 16843191–16843194 first, then six from 2130969230 to
   * 2130969255, including the adjacent pairs 2130969242–243 and 2130969250–251.
   */
  public static final int[] attrIdSetUpperT0 = new int[]{
          16843191,
          16843192,
          16843193,
          16843194,
          2130969230,
          2130969242,
          2130969243,
          2130969250,
          2130969251,
          2130969255
  };

  /**
   * Thirteen ascending ids; the run 2130968756–759 sits at indices 3 to 6, and 2130969743, the id
   * attrIdSetN skips, is at index 10.
   */
  public static final int[] attrIdSetUpperU0 = new int[]{
          16843237,
          2130968738,
          2130968754,
          2130968756,
          2130968757,
          2130968758,
          2130968759,
          2130969631,
          2130969685,
          2130969688,
          2130969743,
          2130969749,
          2130969750
  };

  /**
   * Three ascending ids; attrIdSetUpperX0 is this array without its middle entry, 2130968744.
   */
  public static final int[] attrIdSetUpperV0 = new int[]{
          2130968730,
          2130968744,
          2130969957
  };

  /**
   * Five ascending ids: 2130968953, the pair 2130968955, 2130968956, then 2130968958 and
   * 2130969268.
   */
  public static final int[] attrIdSetUpperW0 = new int[]{
          2130968953,
          2130968955,
          2130968956,
          2130968958,
          2130969268
  };

  /**
   * Two ids, the values at indices 0 and 2 of attrIdSetUpperV0, here at indices 0 and 1.
   */
  public static final int[] attrIdSetUpperX0 = new int[]{
          2130968730,
          2130969957
  };

  /**
   * Two ids, a pair that also appears together in many larger arrays here; index 0 holds
   * 2130969685 and index 1 holds 2130969688.
   */
  public static final int[] attrIdSetUpperY0 = new int[]{
          2130969685,
          2130969688
  };

  /**
   * Three ascending ids; it shares its last two with attrIdSetA1 and differs only at index 0,
   * 16843958 here against 16842804 there.
   */
  public static final int[] attrIdSetUpperZ0 = new int[]{
          16843958,
          16844159,
          2130969342
  };

  /**
   * Three ascending ids, attrIdSetUpperZ0 with a different first entry.
   */
  public static final int[] attrIdSetA1 = new int[]{
          16842804,
          16844159,
          2130969342
  };

  /**
   * Two ascending ids, 2130968788 and 2130969261.
   */
  public static final int[] attrIdSetB1 = new int[]{
          2130968788,
          2130969261
  };

  /**
   * Five ascending ids from 2130969362 to 2130969908.
   */
  public static final int[] attrIdSetC1 = new int[]{
          2130969362,
          2130969364,
          2130969462,
          2130969758,
          2130969908
  };

  /**
   * Six ascending ids ending with the run 16843230–16843232; attrIdSetE1 holds the other five
   * values but not 16843232.
   */
  public static final int[] attrIdSetD1 = new int[]{
          16842766,
          16842960,
          16843156,
          16843230,
          16843231,
          16843232
  };

  /**
   * Twenty-three ascending ids: thirteen from 16842754 to 16843375, including the run
   * 16843233–16843237 at indices 7 to 11, then ten larger ids starting at 2130968589.
   */
  public static final int[] attrIdSetE1 = new int[]{
          16842754,
          16842766,
          16842960,
          16843014,
          16843156,
          16843230,
          16843231,
          16843233,
          16843234,
          16843235,
          16843236,
          16843237,
          16843375,
          2130968589,
          2130968609,
          2130968611,
          2130968629,
          2130968860,
          2130969193,
          2130969194,
          2130969473,
          2130969693,
          2130969928
  };

  /**
   * Nine ascending ids: 16842926, the run 16843052–16843057 at indices 1 to 6, then 2130969579 and
   * 2130969751.
   */
  public static final int[] attrIdSetF1 = new int[]{
          16842926,
          16843052,
          16843053,
          16843054,
          16843055,
          16843056,
          16843057,
          2130969579,
          2130969751
  };

  /**
   * Six consecutive ids, 2130969426 to 2130969431; index equals id minus 2130969426.
   */
  public static final int[] attrIdSetG1 = new int[]{
          2130969426,
          2130969427,
          2130969428,
          2130969429,
          2130969430,
          2130969431
  };

  /**
   * Six ascending ids from 2130968631 to 2130969944; 2130969448 and 2130969514 also sit in
   * attrIdSetUpperR and attrIdSetUpperU.
   */
  public static final int[] attrIdSetH1 = new int[]{
          2130968631,
          2130968967,
          2130969446,
          2130969448,
          2130969514,
          2130969944
  };

  /**
   * Two ascending ids, 2130969475 and 2130969478.
   */
  public static final int[] attrIdSetI1 = new int[]{
          2130969475,
          2130969478
  };

  /**
   * Six ascending ids scattered from 2130968635 to 2130969697.
   */
  public static final int[] attrIdSetJ1 = new int[]{
          2130968635,
          2130968905,
          2130969270,
          2130969432,
          2130969447,
          2130969697
  };

  /**
   * Two ascending ids, 2130968924 and 2130969271.
   */
  public static final int[] attrIdSetK1 = new int[]{
          2130968924,
          2130969271
  };

  /**
   * Three consecutive ids, 2130969826 to 2130969828.
   */
  public static final int[] attrIdSetL1 = new int[]{
          2130969826,
          2130969827,
          2130969828
  };

  /**
   * Four ascending ids equal to the first four entries of attrIdSetUpperI0, held in a separate
   * array.
   */
  public static final int[] attrIdSetM1 = new int[]{
          16842930,
          16843256,
          2130969006,
          2130969007
  };

  /**
   * Twenty-nine ascending ids in three runs: 2130969017–022 at indices 0 to 5, 2130969454–457 at
   * indices 6 to 9, and 2130969770–788 at indices 10 to 28, so index 15 holds 2130969775.
   */
  public static final int[] attrIdSetN1 = new int[]{
          2130969017,
          2130969018,
          2130969019,
          2130969020,
          2130969021,
          2130969022,
          2130969454,
          2130969455,
          2130969456,
          2130969457,
          2130969770,
          2130969771,
          2130969772,
          2130969773,
          2130969774,
          2130969775,
          2130969776,
          2130969777,
          2130969778,
          2130969779,
          2130969780,
          2130969781,
          2130969782,
          2130969783,
          2130969784,
          2130969785,
          2130969786,
          2130969787,
          2130969788
  };

  /**
   * Five ascending ids: three smaller values, including 16843173, then 2130969366 and 2130969685.
   */
  public static final int[] attrIdSetO1 = new int[]{
          16843093,
          16843097,
          16843173,
          2130969366,
          2130969685
  };

  /**
   * Fourteen ascending ids: 2130968660 and 2130968989, then ids from 2130969228 to 2130969266 in
   * short runs, and 2130969417 at index 13.
   */
  public static final int[] attrIdSetP1 = new int[]{
          2130968660,
          2130968989,
          2130969228,
          2130969229,
          2130969234,
          2130969235,
          2130969239,
          2130969240,
          2130969241,
          2130969253,
          2130969254,
          2130969255,
          2130969266,
          2130969417
  };

  /**
   * Five ascending ids, 2130969161 to 2130969505.
   */
  public static final int[] attrIdSetQ1 = new int[]{
          2130969161,
          2130969237,
          2130969418,
          2130969499,
          2130969505
  };

  /**
   * Thirty-five ascending ids: four smaller values, then ids from 2130968690 upward. Indices 16 to
   * 23 hold the run 2130969241–248 and indices 30 to 33 the run 2130969752–755; the pair
   * 2130969685, 2130969688 sits at 28 and 29.
   */
  public static final int[] attrIdSetR1 = new int[]{
          16842931,
          16842964,
          16842973,
          16843039,
          2130968690,
          2130968955,
          2130968956,
          2130968978,
          2130968989,
          2130969161,
          2130969229,
          2130969231,
          2130969233,
          2130969234,
          2130969235,
          2130969236,
          2130969241,
          2130969242,
          2130969243,
          2130969244,
          2130969245,
          2130969246,
          2130969247,
          2130969248,
          2130969252,
          2130969255,
          2130969256,
          2130969417,
          2130969685,
          2130969688,
          2130969752,
          2130969753,
          2130969754,
          2130969755,
          2130969929
  };

  /**
   * One id, 2130969731.
   */
  public static final int[] attrIdSetS1 = new int[]{
          2130969731
  };

  /**
   * Two ascending ids, 2130968785 and 2130969825.
   */
  public static final int[] attrIdSetT1 = new int[]{
          2130968785,
          2130969825
  };

  /**
   * Twelve ascending ids, opening with the run 2130968964–966 and closing with the run
   * 2130969930–932.
   */
  public static final int[] attrIdSetU1 = new int[]{
          2130968964,
          2130968965,
          2130968966,
          2130969341,
          2130969407,
          2130969414,
          2130969452,
          2130969467,
          2130969479,
          2130969930,
          2130969931,
          2130969932
  };

  /**
   * Seven ascending ids: 2130968637, 2130968638, 2130968640, the run 2130968960–962, and
   * 2130969336.
   */
  public static final int[] attrIdSetV1 = new int[]{
          2130968637,
          2130968638,
          2130968640,
          2130968960,
          2130968961,
          2130968962,
          2130969336
  };

  /**
   * Twenty-five ascending ids. attrIdSetD2 is this list plus 2130968633, 2130969707 and
   * 2130969709, so the two share values but, from index 2 on, not positions.
   */
  public static final int[] attrIdSetW1 = new int[]{
          2130968617,
          2130968618,
          2130968669,
          2130968670,
          2130968717,
          2130968877,
          2130969054,
          2130969558,
          2130969559,
          2130969622,
          2130969630,
          2130969660,
          2130969661,
          2130969662,
          2130969663,
          2130969664,
          2130969702,
          2130969703,
          2130969704,
          2130969705,
          2130969706,
          2130969708,
          2130969904,
          2130969933,
          2130969953
  };

  /**
   * Thirty-three ascending ids. Unlike attrIdSetW1 this array leaves out 2130968669, so index 2
   * here is 2130968650.
   */
  public static final int[] attrIdSetX1 = new int[]{
          2130968617,
          2130968618,
          2130968650,
          2130968670,
          2130968717,
          2130968877,
          2130968933,
          2130969054,
          2130969173,
          2130969174,
          2130969258,
          2130969558,
          2130969559,
          2130969561,
          2130969622,
          2130969624,
          2130969630,
          2130969660,
          2130969661,
          2130969662,
          2130969663,
          2130969664,
          2130969701,
          2130969706,
          2130969708,
          2130969712,
          2130969769,
          2130969904,
          2130969933,
          2130969953,
          2130969959,
          2130969960,
          2130969961
  };

  /**
   * Three ascending ids, 16843126, 16843465 and 2130969492.
   */
  public static final int[] attrIdSetY1 = new int[]{
          16843126,
          16843465,
          2130969492
  };

  /**
   * One id, 2130969740.
   */
  public static final int[] attrIdSetZ1 = new int[]{
          2130969740
  };

  /**
   * Thirty-six ascending ids: sixteen smaller values, among them the run 16843240–16843246 at
   * indices 6 to 12, then twenty larger ids from 2130968624 to 2130969984.
   */
  public static final int[] attrIdSetUpperA1 = new int[]{
          16842754,
          16842765,
          16842766,
          16842994,
          16843233,
          16843238,
          16843240,
          16843241,
          16843242,
          16843243,
          16843244,
          16843245,
          16843246,
          16843491,
          16844124,
          16844129,
          2130968624,
          2130968626,
          2130968932,
          2130968936,
          2130968994,
          2130968996,
          2130969103,
          2130969186,
          2130969191,
          2130969227,
          2130969259,
          2130969269,
          2130969490,
          2130969522,
          2130969678,
          2130969691,
          2130969717,
          2130969766,
          2130969907,
          2130969984
  };

  /**
   * Four ascending ids; attrIdSetUpperC1 holds the same four in the same order as a separate
   * array.
   */
  public static final int[] attrIdSetUpperB1 = new int[]{
          16842994,
          16843049,
          16843050,
          2130968625
  };

  /**
   * Same four ids as attrIdSetUpperB1, in its own array object, so writes to one are not seen
   * through the other.
   */
  public static final int[] attrIdSetUpperC1 = new int[]{
          16842994,
          16843049,
          16843050,
          2130968625
  };

  /**
   * Three ascending ids, 16843239, 2130969221 and 2130969491.
   */
  public static final int[] attrIdSetUpperD1 = new int[]{
          16843239,
          2130969221,
          2130969491
  };

  /**
   * Four ascending ids: 16843039, 16843040, then 2130969411 and 2130969415, which in attrIdSetA
   * follow 2130969208 and 2130969212.
   */
  public static final int[] attrIdSetUpperE1 = new int[]{
          16843039,
          16843040,
          2130969411,
          2130969415
  };

  /**
   * Sixteen ascending ids with the run 2130969567–575 at indices 4 to 12.
   */
  public static final int[] attrIdSetUpperF1 = new int[]{
          2130968747,
          2130968946,
          2130968982,
          2130968987,
          2130969567,
          2130969568,
          2130969569,
          2130969570,
          2130969571,
          2130969572,
          2130969573,
          2130969574,
          2130969575,
          2130969675,
          2130969791,
          2130969792
  };

  /**
   * Five ascending ids; 2130969309 at index 2 is the id attrIdSetUpperA0 skips inside its long
   * run.
   */
  public static final int[] attrIdSetUpperG1 = new int[]{
          16842972,
          16843551,
          2130969309,
          2130969447,
          2130969967
  };

  /**
   * Three ascending ids, 2130968686, 2130968963 and 2130969494.
   */
  public static final int[] attrIdSetUpperH1 = new int[]{
          2130968686,
          2130968963,
          2130969494
  };

  /**
   * One id, 2130969398, also the middle entry of attrIdSetUpperM.
   */
  public static final int[] attrIdSetUpperI1 = new int[]{
          2130969398
  };

  /**
   * Two ascending ids, 2130969423 and 2130969962.
   */
  public static final int[] attrIdSetUpperJ1 = new int[]{
          2130969423,
          2130969962
  };

  /**
   * Two ascending ids, 2130969498 and 2130969504.
   */
  public static final int[] attrIdSetUpperK1 = new int[]{
          2130969498,
          2130969504
  };

  /**
   * Twelve ascending ids: three smaller values, the run 2130969048–052 at indices 3 to 7, then
   * four scattered larger ids.
   */
  public static final int[] attrIdSetUpperL1 = new int[]{
          16842948,
          16842987,
          16842993,
          2130969048,
          2130969049,
          2130969050,
          2130969051,
          2130969052,
          2130969272,
          2130969628,
          2130969726,
          2130969733
  };

  /**
   * Nine ascending ids: the pair 2130969591, 2130969592 and the run 2130969603–609, which flank
   * attrIdSetP0's range on either side.
   */
  public static final int[] attrIdSetUpperM1 = new int[]{
          2130969591,
          2130969592,
          2130969603,
          2130969604,
          2130969605,
          2130969606,
          2130969607,
          2130969608,
          2130969609
  };

  /**
   * Thirteen ascending ids: 16843037 at index 0, then the run 2130969632–643, so index n for n
   * from 1 to 12 holds 2130969631 plus n.
   */
  public static final int[] attrIdSetUpperN1 = new int[]{
          16843037,
          2130969632,
          2130969633,
          2130969634,
          2130969635,
          2130969636,
          2130969637,
          2130969638,
          2130969639,
          2130969640,
          2130969641,
          2130969642,
          2130969643
  };

  /**
   * One id, 2130969222.
   */
  public static final int[] attrIdSetUpperO1 = new int[]{
          2130969222
  };

  /**
   * One id, 2130968682, the value attrIdSetUpperB skips between its runs.
   */
  public static final int[] attrIdSetUpperP1 = new int[]{
          2130968682
  };

  /**
   * Seventeen ascending ids: four smaller values, then thirteen from 2130968790 to 2130969968.
   */
  public static final int[] attrIdSetUpperQ1 = new int[]{
          16842970,
          16843039,
          16843296,
          16843364,
          2130968790,
          2130968853,
          2130968925,
          2130969107,
          2130969195,
          2130969269,
          2130969583,
          2130969584,
          2130969665,
          2130969666,
          2130969756,
          2130969765,
          2130969968
  };

  /**
   * Seven ascending ids: two smaller values, then five from 2130968619 to 2130969954.
   */
  public static final int[] attrIdSetUpperR1 = new int[]{
          16842994,
          16843062,
          2130968619,
          2130969420,
          2130969674,
          2130969698,
          2130969954
  };

  /**
   * Ten ascending ids in two runs of five, 2130968879–883 and 2130968885–889, skipping 2130968884,
   * which appears in attrIdSetUpperQ0; index 5 therefore holds 2130968885.
   */
  public static final int[] attrIdSetUpperS1 = new int[]{
          2130968879,
          2130968880,
          2130968881,
          2130968882,
          2130968883,
          2130968885,
          2130968886,
          2130968887,
          2130968888,
          2130968889
  };

  /**
   * Eleven ascending ids: the unbroken run 2130968867–873 at indices 0 to 6, then 2130969685,
   * 2130969688, 2130969749 and 2130969750.
   */
  public static final int[] attrIdSetUpperT1 = new int[]{
          2130968867,
          2130968868,
          2130968869,
          2130968870,
          2130968871,
          2130968872,
          2130968873,
          2130969685,
          2130969688,
          2130969749,
          2130969750
  };

  /**
   * Three ascending ids, 2130968727, 2130968841 and 2130969655.
   */
  public static final int[] attrIdSetUpperU1 = new int[]{
          2130968727,
          2130968841,
          2130969655
  };

  /**
   * Twenty-two ascending ids: five smaller values, then pairs and runs including 2130969884–888 at
   * indices 9 to 13, ending with 2130969935–937 and 2130969939.
   */
  public static final int[] attrIdSetUpperV1 = new int[]{
          16842766,
          16842788,
          16843078,
          16843486,
          16843487,
          2130969159,
          2130969160,
          2130969264,
          2130969265,
          2130969884,
          2130969885,
          2130969886,
          2130969887,
          2130969888,
          2130969896,
          2130969897,
          2130969898,
          2130969902,
          2130969935,
          2130969936,
          2130969937,
          2130969939
  };

  /**
   * Three consecutive ids, 2130969723 to 2130969725.
   */
  public static final int[] attrIdSetUpperW1 = new int[]{
          2130969723,
          2130969724,
          2130969725
  };

  /**
   * Eight ascending ids: 16843039, then seven from 2130968610 to 2130969408, with 2130968660 and
   * 2130968661 adjacent at indices 4 and 5.
   */
  public static final int[] attrIdSetUpperX1 = new int[]{
          16843039,
          2130968610,
          2130968632,
          2130968657,
          2130968660,
          2130968661,
          2130968989,
          2130969408
  };

  /**
   * Five ascending ids: four smaller values, then 2130969564.
   */
  public static final int[] attrIdSetUpperY1 = new int[]{
          16842930,
          16843126,
          16843131,
          16843362,
          2130969564
  };

  /**
   * Two ascending ids, 16842960 and 2130968858; the latter also begins attrIdSetX2.
   */
  public static final int[] attrIdSetUpperZ1 = new int[]{
          16842960,
          2130968858
  };

  /**
   * Six ascending ids, identical in value and order to attrIdSetJ but a different array instance.
   */
  public static final int[] attrIdSetA2 = new int[]{
          16843036,
          16843156,
          16843157,
          16843158,
          16843532,
          16843533
  };

  /**
   * One id, 16843161, the same value that closes attrIdSetK.
   */
  public static final int[] attrIdSetB2 = new int[]{
          16843161
  };

  /**
   * One id, 2130968931.
   */
  public static final int[] attrIdSetC2 = new int[]{
          2130968931
  };

  /**
   * Twenty-eight ascending ids, with the run 2130969702–709 at indices 17 to 24; this is the full
   * run that attrIdSetW1 breaks at 2130969707 and 2130969709.
   */
  public static final int[] attrIdSetD2 = new int[]{
          2130968617,
          2130968618,
          2130968633,
          2130968669,
          2130968670,
          2130968717,
          2130968877,
          2130969054,
          2130969558,
          2130969559,
          2130969622,
          2130969630,
          2130969660,
          2130969661,
          2130969662,
          2130969663,
          2130969664,
          2130969702,
          2130969703,
          2130969704,
          2130969705,
          2130969706,
          2130969707,
          2130969708,
          2130969709,
          2130969904,
          2130969933,
          2130969953
  };

  /**
   * Thirty-seven ascending ids: all of attrIdSetX1's plus 2130968633, 2130968669, 2130969707 and
   * 2130969709. It lacks 2130969702–705, which attrIdSetD2 holds.
   */
  public static final int[] attrIdSetE2 = new int[]{
          2130968617,
          2130968618,
          2130968633,
          2130968650,
          2130968669,
          2130968670,
          2130968717,
          2130968877,
          2130968933,
          2130969054,
          2130969173,
          2130969174,
          2130969258,
          2130969558,
          2130969559,
          2130969561,
          2130969622,
          2130969624,
          2130969630,
          2130969660,
          2130969661,
          2130969662,
          2130969663,
          2130969664,
          2130969701,
          2130969706,
          2130969707,
          2130969708,
          2130969709,
          2130969712,
          2130969769,
          2130969904,
          2130969933,
          2130969953,
          2130969959,
          2130969960,
          2130969961
  };

  /**
   * Fourteen ascending ids: three smaller values, then eleven from 2130969699 to 2130969942,
   * including the run 2130969889–891.
   */
  public static final int[] attrIdSetF2 = new int[]{
          16843044,
          16843045,
          16843074,
          2130969699,
          2130969730,
          2130969789,
          2130969790,
          2130969794,
          2130969889,
          2130969890,
          2130969891,
          2130969934,
          2130969941,
          2130969942
  };

  /**
   * One id, 2130969957, the last entry of both attrIdSetUpperV0 and attrIdSetUpperX0.
   */
  public static final int[] attrIdSetG2 = new int[]{
          2130969957
  };

  /**
   * Ten ascending ids; attrIdSetI2 holds the same ten in the same order as a separate object.
   */
  public static final int[] attrIdSetH2 = new int[]{
          16843247,
          16843248,
          16843249,
          16843627,
          16843628,
          2130968950,
          2130969767,
          2130969768,
          2130969795,
          2130969796
  };

  /**
   * Same contents as attrIdSetH2; any index valid in one holds the same id in the other.
   */
  public static final int[] attrIdSetI2 = new int[]{
          16843247,
          16843248,
          16843249,
          16843627,
          16843628,
          2130968950,
          2130969767,
          2130969768,
          2130969795,
          2130969796
  };

  /**
   * One id, 2130969659.
   */
  public static final int[] attrIdSetJ2 = new int[]{
          2130969659
  };

  /**
   * One id, 2130969952.
   */
  public static final int[] attrIdSetK2 = new int[]{
          2130969952
  };

  /**
   * Three ascending ids, 16842754, 16842994 and 16843087.
   */
  public static final int[] attrIdSetL2 = new int[]{
          16842754,
          16842994,
          16843087
  };

  /**
   * Twenty-six ascending ids: the unbroken run 2130969797–818 at indices 0 to 21, so index n there
   * holds 2130969797 plus n, then 2130969820, 2130969822, 2130969823 and 2130969824, skipping
   * 2130969819 and 2130969821.
   */
  public static final int[] attrIdSetM2 = new int[]{
          2130969797,
          2130969798,
          2130969799,
          2130969800,
          2130969801,
          2130969802,
          2130969803,
          2130969804,
          2130969805,
          2130969806,
          2130969807,
          2130969808,
          2130969809,
          2130969810,
          2130969811,
          2130969812,
          2130969813,
          2130969814,
          2130969815,
          2130969816,
          2130969817,
          2130969818,
          2130969820,
          2130969822,
          2130969823,
          2130969824
  };

  /**
   * Sixteen ascending ids: twelve smaller values, including the runs 16842901–904 and
   * 16843105–108, then four larger ids shared with attrIdSetT.
   */
  public static final int[] attrIdSetN2 = new int[]{
          16842901,
          16842902,
          16842903,
          16842904,
          16842906,
          16842907,
          16843105,
          16843106,
          16843107,
          16843108,
          16843692,
          16844165,
          2130969090,
          2130969099,
          2130969829,
          2130969878
  };

  /**
   * One id, 2130969883.
   */
  public static final int[] attrIdSetO2 = new int[]{
          2130969883
  };

  /**
   * One id, 2130969873.
   */
  public static final int[] attrIdSetP2 = new int[]{
          2130969873
  };

  /**
   * Sixty-seven ascending ids. Seven smaller values open it, then the runs 2130968694–704 at
   * indices 7 to 17, 2130968890–895 at 18 to 23 and 2130968997–2130969002 at 24 to 29, followed by
   * shorter runs and the pair 2130969685, 2130969688 at indices 57 and 58.
   */
  public static final int[] attrIdSetQ2 = new int[]{
          16842766,
          16842906,
          16843039,
          16843071,
          16843088,
          16843095,
          16843098,
          2130968694,
          2130968695,
          2130968696,
          2130968697,
          2130968698,
          2130968699,
          2130968700,
          2130968701,
          2130968702,
          2130968703,
          2130968704,
          2130968890,
          2130968891,
          2130968892,
          2130968893,
          2130968894,
          2130968895,
          2130968997,
          2130968998,
          2130968999,
          2130969000,
          2130969001,
          2130969002,
          2130969008,
          2130969009,
          2130969010,
          2130969011,
          2130969012,
          2130969014,
          2130969015,
          2130969024,
          2130969165,
          2130969166,
          2130969167,
          2130969168,
          2130969176,
          2130969177,
          2130969178,
          2130969179,
          2130969509,
          2130969510,
          2130969511,
          2130969512,
          2130969513,
          2130969529,
          2130969530,
          2130969531,
          2130969576,
          2130969577,
          2130969578,
          2130969685,
          2130969688,
          2130969735,
          2130969736,
          2130969737,
          2130969738,
          2130969739,
          2130969762,
          2130969763,
          2130969764
  };

  /**
   * Four consecutive ids, 2130969610 to 2130969613, starting just after attrIdSetUpperM1's last
   * id, 2130969609.
   */
  public static final int[] attrIdSetR2 = new int[]{
          2130969610,
          2130969611,
          2130969612,
          2130969613
  };

  /**
   * Three ascending ids: 16842804, then the adjacent pair 2130969003, 2130969004.
   */
  public static final int[] attrIdSetS2 = new int[]{
          16842804,
          2130969003,
          2130969004
  };

  /**
   * Thirty ascending ids. Indices 5 to 10 hold the run 2130968861–866 also found in attrIdSetB,
   * and indices 22 to 27 the run 2130969911–916.
   */
  public static final int[] attrIdSetT2 = new int[]{
          16842927,
          16843072,
          2130968724,
          2130968799,
          2130968800,
          2130968861,
          2130968862,
          2130968863,
          2130968864,
          2130968865,
          2130968866,
          2130969361,
          2130969363,
          2130969409,
          2130969417,
          2130969460,
          2130969461,
          2130969564,
          2130969757,
          2130969759,
          2130969760,
          2130969907,
          2130969911,
          2130969912,
          2130969913,
          2130969914,
          2130969915,
          2130969916,
          2130969918,
          2130969919
  };

  /**
   * Eight ascending ids: seven smaller values, including the pair 16843071, 16843072, then
   * 2130968660.
   */
  public static final int[] attrIdSetU2 = new int[]{
          16842804,
          16842904,
          16842965,
          16842998,
          16843071,
          16843072,
          16843087,
          2130968660
  };

  /**
   * Eleven ascending ids: the run 16843552–560 at indices 0 to 8, then 16843770 and 16843840.
   */
  public static final int[] attrIdSetV2 = new int[]{
          16843552,
          16843553,
          16843554,
          16843555,
          16843556,
          16843557,
          16843558,
          16843559,
          16843560,
          16843770,
          16843840
  };

  /**
   * Eleven ascending ids: 16842960, then ten from 2130968649 to 2130969945.
   */
  public static final int[] attrIdSetW2 = new int[]{
          16842960,
          2130968649,
          2130968855,
          2130968856,
          2130968983,
          2130969271,
          2130969444,
          2130969514,
          2130969734,
          2130969943,
          2130969945
  };

  /**
   * Five ascending ids: 2130968858, then the run 2130969616–619 at indices 1 to 4.
   */
  public static final int[] attrIdSetX2 = new int[]{
          2130968858,
          2130969616,
          2130969617,
          2130969618,
          2130969619
  };

  /**
   * Five ascending ids: 16842752, 16842970, then 2130969500, 2130969503 and 2130969880.
   */
  public static final int[] attrIdSetY2 = new int[]{
          16842752,
          16842970,
          2130969500,
          2130969503,
          2130969880
  };

  /**
   * Three ascending ids: 16842964 and the adjacent pair 2130968660, 2130968661, the same pair
   * found in attrIdSetF0, attrIdSetUpperQ0 and attrIdSetUpperX1.
   */
  public static final int[] attrIdSetZ2 = new int[]{
          16842964,
          2130968660,
          2130968661
  };

  /**
   * One id, 16842948, which also leads attrIdSetUpperR, attrIdSetUpperS, attrIdSetUpperU,
   * attrIdSetUpperA0 and attrIdSetUpperL1.
   */
  public static final int[] attrIdSetUpperA2 = new int[]{
          16842948
  };

  /**
   * Nine consecutive ids, 2130969969 to 2130969977; index equals id minus 2130969969, so index 8
   * is the last.
   */
  public static final int[] attrIdSetUpperB2 = new int[]{
          2130969969,
          2130969970,
          2130969971,
          2130969972,
          2130969973,
          2130969974,
          2130969975,
          2130969976,
          2130969977
  };

  /**
   * Three ascending ids: 16842960 and the adjacent pair 16842994, 16842995.
   */
  public static final int[] attrIdSetUpperC2 = new int[]{
          16842960,
          16842994,
          16842995
  };

  /**
   * Eight ascending ids from 2130968612 to 2130969682, ending with the adjacent pair 2130969681,
   * 2130969682.
   */
  public static final int[] attrIdSetUpperD2 = new int[]{
          2130968612,
          2130968733,
          2130968737,
          2130968741,
          2130969040,
          2130969219,
          2130969681,
          2130969682
  };

  /**
   * One id, 2130969335.
   */
  public static final int[] attrIdSetUpperE2 = new int[]{
          2130969335
  };

  /**
   * Nine ascending ids: three smaller values, the run 2130969085–088 at indices 3 to 6, then
   * 2130969182 and 2130969963.
   */
  public static final int[] attrIdSetUpperF2 = new int[]{
          16842927,
          16843028,
          16843029,
          2130969085,
          2130969086,
          2130969087,
          2130969088,
          2130969182,
          2130969963
  };

  /**
   * Five ascending ids: 16843583, 16843584, 2130968916, then the pair 2130969523, 2130969524,
   * which also ends attrIdSetUpperK2 and appears in attrIdSetUpperJ2 and attrIdSetUpperP2.
   */
  public static final int[] attrIdSetUpperG2 = new int[]{
          16843583,
          16843584,
          2130968916,
          2130969523,
          2130969524
  };

  /**
   * Two ascending ids, 2130969472 and 2130969649.
   */
  public static final int[] attrIdSetUpperH2 = new int[]{
          2130969472,
          2130969649
  };

  /**
   * Two ascending ids, 2130969218 and 2130969337.
   */
  public static final int[] attrIdSetUpperI2 = new int[]{
          2130969218,
          2130969337
  };

  /**
   * Two adjacent ids, 2130969523 and 2130969524, which in attrIdSetUpperG2 sit at indices 3 and 4
   * rather than 0 and 1.
   */
  public static final int[] attrIdSetUpperJ2 = new int[]{
          2130969523,
          2130969524
  };

  /**
   * Three ascending ids: 2130968851, followed by the pair 2130969523, 2130969524 at indices 1 and
   * 2.
   */
  public static final int[] attrIdSetUpperK2 = new int[]{
          2130968851,
          2130969523,
          2130969524
  };

  /**
   * Twenty ascending ids, with the run 2130969533–535 at indices 6 to 8 and the run 2130969892–895
   * at indices 16 to 19.
   */
  public static final int[] attrIdSetUpperL2 = new int[]{
          2130968746,
          2130968798,
          2130969053,
          2130969175,
          2130969516,
          2130969526,
          2130969533,
          2130969534,
          2130969535,
          2130969620,
          2130969621,
          2130969629,
          2130969677,
          2130969711,
          2130969720,
          2130969721,
          2130969892,
          2130969893,
          2130969894,
          2130969895
  };

  /**
   * Five ascending ids: 2130969365, 2130969623, then the run 2130969625–627.
   */
  public static final int[] attrIdSetUpperM2 = new int[]{
          2130969365,
          2130969623,
          2130969625,
          2130969626,
          2130969627
  };

  /**
   * Four consecutive ids, 2130969667 to 2130969670.
   */
  public static final int[] attrIdSetUpperN2 = new int[]{
          2130969667,
          2130969668,
          2130969669,
          2130969670
  };

  /**
   * Four ascending ids: three smaller values, then 2130969338.
   */
  public static final int[] attrIdSetUpperO2 = new int[]{
          16843073,
          16843160,
          16843746,
          2130969338
  };

  /**
   * Four ascending ids with the shared pair 2130969523, 2130969524 in the middle, at indices 1 and
   * 2.
   */
  public static final int[] attrIdSetUpperP2 = new int[]{
          2130969223,
          2130969523,
          2130969524,
          2130969956
  };

  /**
   * Two ascending ids, 2130968852 and 2130969471.
   */
  public static final int[] attrIdSetUpperQ2 = new int[]{
          2130968852,
          2130969471
  };
}
