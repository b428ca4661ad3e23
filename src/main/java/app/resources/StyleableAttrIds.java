/*
 * Provides integer position constants and integer id arrays as static final fields on an abstract
 * class that has no methods, so callers read them statically and never create an instance. A
 * caller takes one of the arrays and uses one of the ATTR_INDEX values as a zero-based position
 * into it. Nothing in the code ties a given constant to a given array, so that pairing lives
 * wholly with the callers. A constant stays correct only while the array it is used with keeps the
 * same order and length.
 */
package app.resources;

/**
 * Styleable attribute index constants and the attribute id arrays they index into.
 */
public abstract class StyleableAttrIds
{
    /**
     * These values are zero-based positions, and every one is zero or greater. Because each is a
     * static final int set from a literal, Java inlines it as a compile-time constant into any
     * class that reads it. Changing a value here therefore has no effect on such callers until
     * they are recompiled too.
     */
    public static final int ATTR_INDEX_1 = 22;
    public static final int ATTR_INDEX_2 = 15;
    public static final int ATTR_INDEX_3 = 4;
    /**
     * Zero names the first slot of whatever array the caller uses. The same value recurs in many
     * constants (ATTR_INDEX_18, 33, 35, 36 and more), because each value only counts positions
     * within its own array.
     */
    public static final int ATTR_INDEX_4 = 0;
    public static final int ATTR_INDEX_5 = 9;
    public static final int ATTR_INDEX_6 = 13;
    /**
     * At 67, this value is past the end of every array in the class except STYLEABLE_69, which has
     * 75 entries. Used with any shorter array it throws ArrayIndexOutOfBoundsException. Traced
     * against STYLEABLE_69, slot 67 is the third entry of its ninth row, 2130969712.
     */
    public static final int ATTR_INDEX_7 = 67;
    public static final int ATTR_INDEX_8 = 23;
    public static final int ATTR_INDEX_9 = 16;
    public static final int ATTR_INDEX_10 = 5;
    public static final int ATTR_INDEX_11 = 1;
    public static final int ATTR_INDEX_12 = 14;
    public static final int ATTR_INDEX_13 = 68;
    public static final int ATTR_INDEX_14 = 24;
    public static final int ATTR_INDEX_15 = 17;
    public static final int ATTR_INDEX_16 = 7;
    public static final int ATTR_INDEX_17 = 2;
    /**
     * This constant has the same value as ATTR_INDEX_4. Two equal constants are interchangeable
     * only when callers pair them with the same array, so merging or renumbering them needs that
     * pairing checked first.
     */
    public static final int ATTR_INDEX_18 = 0;
    public static final int ATTR_INDEX_19 = 15;
    public static final int ATTR_INDEX_20 = 69;
    public static final int ATTR_INDEX_21 = 25;
    public static final int ATTR_INDEX_22 = 18;
    public static final int ATTR_INDEX_23 = 8;
    public static final int ATTR_INDEX_24 = 16;
    public static final int ATTR_INDEX_25 = 70;
    public static final int ATTR_INDEX_26 = 26;
    public static final int ATTR_INDEX_27 = 19;
    public static final int ATTR_INDEX_28 = 9;
    public static final int ATTR_INDEX_29 = 17;
    public static final int ATTR_INDEX_30 = 71;
    public static final int ATTR_INDEX_31 = 27;
    public static final int ATTR_INDEX_32 = 20;
    /**
     * A run of zeros starts here: ATTR_INDEX_33, 35 and 36 all point at the first slot. In the
     * short one- and two-entry arrays, zero is the only index, or one of two, that is in range.
     */
    public static final int ATTR_INDEX_33 = 0;
    public static final int ATTR_INDEX_34 = 10;
    public static final int ATTR_INDEX_35 = 0;
    public static final int ATTR_INDEX_36 = 0;
    public static final int ATTR_INDEX_37 = 18;
    public static final int ATTR_INDEX_38 = 72;
    public static final int ATTR_INDEX_39 = 21;
    public static final int ATTR_INDEX_40 = 1;
    public static final int ATTR_INDEX_41 = 1;
    public static final int ATTR_INDEX_42 = 1;
    public static final int ATTR_INDEX_43 = 19;
    public static final int ATTR_INDEX_44 = 73;
    public static final int ATTR_INDEX_45 = 22;
    public static final int ATTR_INDEX_46 = 2;
    public static final int ATTR_INDEX_47 = 0;
    public static final int ATTR_INDEX_48 = 2;
    public static final int ATTR_INDEX_49 = 2;
    public static final int ATTR_INDEX_50 = 20;
    /**
     * At 74, this is the largest value among all the constants. It is exactly the last valid slot
     * of STYLEABLE_69, which runs from 0 to 74, and there it reads 2130969749. Appending to that
     * array would leave this slot unchanged, but inserting anywhere earlier would shift it.
     */
    public static final int ATTR_INDEX_51 = 74;
    public static final int ATTR_INDEX_52 = 23;
    public static final int ATTR_INDEX_53 = 3;
    public static final int ATTR_INDEX_54 = 1;
    public static final int ATTR_INDEX_55 = 3;
    public static final int ATTR_INDEX_56 = 21;
    public static final int ATTR_INDEX_57 = 24;
    public static final int ATTR_INDEX_58 = 4;
    public static final int ATTR_INDEX_59 = 2;
    public static final int ATTR_INDEX_60 = 4;
    public static final int ATTR_INDEX_61 = 0;
    public static final int ATTR_INDEX_62 = 22;
    public static final int ATTR_INDEX_63 = 0;
    public static final int ATTR_INDEX_64 = 0;
    public static final int ATTR_INDEX_65 = 25;
    public static final int ATTR_INDEX_66 = 5;
    public static final int ATTR_INDEX_67 = 3;
    public static final int ATTR_INDEX_68 = 1;
    public static final int ATTR_INDEX_69 = 23;
    public static final int ATTR_INDEX_70 = 1;
    public static final int ATTR_INDEX_71 = 1;
    public static final int ATTR_INDEX_72 = 26;
    public static final int ATTR_INDEX_73 = 6;
    public static final int ATTR_INDEX_74 = 4;
    public static final int ATTR_INDEX_75 = 2;
    public static final int ATTR_INDEX_76 = 24;
    public static final int ATTR_INDEX_77 = 2;
    public static final int ATTR_INDEX_78 = 2;
    public static final int ATTR_INDEX_79 = 27;
    public static final int ATTR_INDEX_80 = 5;
    public static final int ATTR_INDEX_81 = 3;
    public static final int ATTR_INDEX_82 = 25;
    public static final int ATTR_INDEX_83 = 3;
    public static final int ATTR_INDEX_84 = 28;
    public static final int ATTR_INDEX_85 = 0;
    public static final int ATTR_INDEX_86 = 6;
    public static final int ATTR_INDEX_87 = 4;
    public static final int ATTR_INDEX_88 = 26;
    public static final int ATTR_INDEX_89 = 4;
    public static final int ATTR_INDEX_90 = 29;
    public static final int ATTR_INDEX_91 = 1;
    public static final int ATTR_INDEX_92 = 7;
    public static final int ATTR_INDEX_93 = 5;
    public static final int ATTR_INDEX_94 = 27;
    public static final int ATTR_INDEX_95 = 5;
    public static final int ATTR_INDEX_96 = 30;
    public static final int ATTR_INDEX_97 = 2;
    public static final int ATTR_INDEX_98 = 8;
    public static final int ATTR_INDEX_99 = 0;
    public static final int ATTR_INDEX_100 = 6;
    public static final int ATTR_INDEX_101 = 28;
    public static final int ATTR_INDEX_102 = 6;
    public static final int ATTR_INDEX_103 = 31;
    public static final int ATTR_INDEX_104 = 3;
    public static final int ATTR_INDEX_105 = 9;
    public static final int ATTR_INDEX_106 = 7;
    public static final int ATTR_INDEX_107 = 29;
    public static final int ATTR_INDEX_108 = 7;
    public static final int ATTR_INDEX_109 = 32;
    public static final int ATTR_INDEX_110 = 4;
    public static final int ATTR_INDEX_111 = 8;
    public static final int ATTR_INDEX_112 = 30;
    public static final int ATTR_INDEX_113 = 8;
    public static final int ATTR_INDEX_114 = 33;
    public static final int ATTR_INDEX_115 = 5;
    public static final int ATTR_INDEX_116 = 9;
    public static final int ATTR_INDEX_117 = 31;
    public static final int ATTR_INDEX_118 = 9;
    public static final int ATTR_INDEX_119 = 34;
    public static final int ATTR_INDEX_120 = 6;
    public static final int ATTR_INDEX_121 = 0;
    public static final int ATTR_INDEX_122 = 0;
    public static final int ATTR_INDEX_123 = 10;
    public static final int ATTR_INDEX_124 = 32;
    public static final int ATTR_INDEX_125 = 10;
    public static final int ATTR_INDEX_126 = 35;
    public static final int ATTR_INDEX_127 = 7;
    public static final int ATTR_INDEX_128 = 1;
    public static final int ATTR_INDEX_129 = 11;
    public static final int ATTR_INDEX_130 = 33;
    public static final int ATTR_INDEX_131 = 11;
    public static final int ATTR_INDEX_132 = 36;
    public static final int ATTR_INDEX_133 = 8;
    public static final int ATTR_INDEX_134 = 2;
    public static final int ATTR_INDEX_135 = 12;
    public static final int ATTR_INDEX_136 = 34;
    public static final int ATTR_INDEX_137 = 12;
    public static final int ATTR_INDEX_138 = 37;
    public static final int ATTR_INDEX_139 = 9;
    public static final int ATTR_INDEX_140 = 3;
    public static final int ATTR_INDEX_141 = 13;
    public static final int ATTR_INDEX_142 = 35;
    public static final int ATTR_INDEX_143 = 13;
    public static final int ATTR_INDEX_144 = 39;
    public static final int ATTR_INDEX_145 = 10;
    public static final int ATTR_INDEX_146 = 4;
    public static final int ATTR_INDEX_147 = 0;
    public static final int ATTR_INDEX_148 = 14;
    public static final int ATTR_INDEX_149 = 36;
    public static final int ATTR_INDEX_150 = 14;
    public static final int ATTR_INDEX_151 = 40;
    public static final int ATTR_INDEX_152 = 11;
    public static final int ATTR_INDEX_153 = 6;
    public static final int ATTR_INDEX_154 = 1;
    public static final int ATTR_INDEX_155 = 15;
    public static final int ATTR_INDEX_156 = 37;
    public static final int ATTR_INDEX_157 = 15;
    public static final int ATTR_INDEX_158 = 41;
    public static final int ATTR_INDEX_159 = 12;
    public static final int ATTR_INDEX_160 = 7;
    public static final int ATTR_INDEX_161 = 2;
    public static final int ATTR_INDEX_162 = 16;
    public static final int ATTR_INDEX_163 = 38;
    public static final int ATTR_INDEX_164 = 16;
    public static final int ATTR_INDEX_165 = 13;
    public static final int ATTR_INDEX_166 = 8;
    public static final int ATTR_INDEX_167 = 3;
    public static final int ATTR_INDEX_168 = 17;
    public static final int ATTR_INDEX_169 = 39;
    public static final int ATTR_INDEX_170 = 17;
    public static final int ATTR_INDEX_171 = 14;
    public static final int ATTR_INDEX_172 = 9;
    public static final int ATTR_INDEX_173 = 4;
    public static final int ATTR_INDEX_174 = 18;
    public static final int ATTR_INDEX_175 = 40;
    public static final int ATTR_INDEX_176 = 18;
    public static final int ATTR_INDEX_177 = 15;
    public static final int ATTR_INDEX_178 = 10;
    public static final int ATTR_INDEX_179 = 5;
    public static final int ATTR_INDEX_180 = 19;
    public static final int ATTR_INDEX_181 = 41;
    public static final int ATTR_INDEX_182 = 19;
    public static final int ATTR_INDEX_183 = 0;
    public static final int ATTR_INDEX_184 = 16;
    public static final int ATTR_INDEX_185 = 6;
    public static final int ATTR_INDEX_186 = 20;
    /**
     * This is the first constant, in declaration order, with the value 42. STYLEABLE_10 has 42
     * entries, so its top index is 41. From 42 upward, only STYLEABLE_69 is long enough for the
     * value to be in range.
     */
    public static final int ATTR_INDEX_187 = 42;
    public static final int ATTR_INDEX_188 = 0;
    public static final int ATTR_INDEX_189 = 20;
    public static final int ATTR_INDEX_190 = 1;
    public static final int ATTR_INDEX_191 = 17;
    public static final int ATTR_INDEX_192 = 7;
    public static final int ATTR_INDEX_193 = 21;
    public static final int ATTR_INDEX_194 = 43;
    public static final int ATTR_INDEX_195 = 1;
    public static final int ATTR_INDEX_196 = 21;
    public static final int ATTR_INDEX_197 = 18;
    public static final int ATTR_INDEX_198 = 0;
    public static final int ATTR_INDEX_199 = 8;
    public static final int ATTR_INDEX_200 = 22;
    public static final int ATTR_INDEX_201 = 44;
    public static final int ATTR_INDEX_202 = 2;
    public static final int ATTR_INDEX_203 = 22;
    public static final int ATTR_INDEX_204 = 0;
    public static final int ATTR_INDEX_205 = 19;
    public static final int ATTR_INDEX_206 = 1;
    public static final int ATTR_INDEX_207 = 9;
    public static final int ATTR_INDEX_208 = 23;
    public static final int ATTR_INDEX_209 = 45;
    public static final int ATTR_INDEX_210 = 3;
    public static final int ATTR_INDEX_211 = 24;
    public static final int ATTR_INDEX_212 = 1;
    public static final int ATTR_INDEX_213 = 21;
    public static final int ATTR_INDEX_214 = 2;
    public static final int ATTR_INDEX_215 = 24;
    public static final int ATTR_INDEX_216 = 46;
    public static final int ATTR_INDEX_217 = 4;
    public static final int ATTR_INDEX_218 = 2;
    public static final int ATTR_INDEX_219 = 22;
    public static final int ATTR_INDEX_220 = 3;
    public static final int ATTR_INDEX_221 = 25;
    public static final int ATTR_INDEX_222 = 47;
    public static final int ATTR_INDEX_223 = 5;
    public static final int ATTR_INDEX_224 = 0;
    public static final int ATTR_INDEX_225 = 23;
    public static final int ATTR_INDEX_226 = 2;
    public static final int ATTR_INDEX_227 = 26;
    public static final int ATTR_INDEX_228 = 48;
    public static final int ATTR_INDEX_229 = 6;
    public static final int ATTR_INDEX_230 = 0;
    public static final int ATTR_INDEX_231 = 3;
    public static final int ATTR_INDEX_232 = 49;
    public static final int ATTR_INDEX_233 = 7;
    public static final int ATTR_INDEX_234 = 0;
    public static final int ATTR_INDEX_235 = 0;
    public static final int ATTR_INDEX_236 = 1;
    public static final int ATTR_INDEX_237 = 4;
    public static final int ATTR_INDEX_238 = 0;
    public static final int ATTR_INDEX_239 = 50;
    public static final int ATTR_INDEX_240 = 8;
    public static final int ATTR_INDEX_241 = 1;
    public static final int ATTR_INDEX_242 = 1;
    public static final int ATTR_INDEX_243 = 5;
    public static final int ATTR_INDEX_244 = 51;
    public static final int ATTR_INDEX_245 = 9;
    public static final int ATTR_INDEX_246 = 2;
    public static final int ATTR_INDEX_247 = 2;
    public static final int ATTR_INDEX_248 = 0;
    public static final int ATTR_INDEX_249 = 6;
    public static final int ATTR_INDEX_250 = 0;
    public static final int ATTR_INDEX_251 = 52;
    public static final int ATTR_INDEX_252 = 10;
    public static final int ATTR_INDEX_253 = 3;
    public static final int ATTR_INDEX_254 = 0;
    public static final int ATTR_INDEX_255 = 3;
    public static final int ATTR_INDEX_256 = 1;
    public static final int ATTR_INDEX_257 = 1;
    public static final int ATTR_INDEX_258 = 53;
    public static final int ATTR_INDEX_259 = 11;
    public static final int ATTR_INDEX_260 = 4;
    public static final int ATTR_INDEX_261 = 1;
    public static final int ATTR_INDEX_262 = 4;
    public static final int ATTR_INDEX_263 = 2;
    public static final int ATTR_INDEX_264 = 54;
    public static final int ATTR_INDEX_265 = 12;
    public static final int ATTR_INDEX_266 = 5;
    public static final int ATTR_INDEX_267 = 5;
    public static final int ATTR_INDEX_268 = 0;
    public static final int ATTR_INDEX_269 = 3;
    public static final int ATTR_INDEX_270 = 55;
    public static final int ATTR_INDEX_271 = 13;
    public static final int ATTR_INDEX_272 = 6;
    public static final int ATTR_INDEX_273 = 1;
    public static final int ATTR_INDEX_274 = 0;
    public static final int ATTR_INDEX_275 = 4;
    public static final int ATTR_INDEX_276 = 56;
    public static final int ATTR_INDEX_277 = 14;
    public static final int ATTR_INDEX_278 = 7;
    public static final int ATTR_INDEX_279 = 0;
    public static final int ATTR_INDEX_280 = 0;
    public static final int ATTR_INDEX_281 = 1;
    public static final int ATTR_INDEX_282 = 5;
    public static final int ATTR_INDEX_283 = 57;
    public static final int ATTR_INDEX_284 = 15;
    public static final int ATTR_INDEX_285 = 8;
    public static final int ATTR_INDEX_286 = 2;
    public static final int ATTR_INDEX_287 = 2;
    public static final int ATTR_INDEX_288 = 6;
    public static final int ATTR_INDEX_289 = 58;
    public static final int ATTR_INDEX_290 = 16;
    public static final int ATTR_INDEX_291 = 9;
    public static final int ATTR_INDEX_292 = 4;
    public static final int ATTR_INDEX_293 = 0;
    public static final int ATTR_INDEX_294 = 3;
    public static final int ATTR_INDEX_295 = 7;
    public static final int ATTR_INDEX_296 = 59;
    public static final int ATTR_INDEX_297 = 17;
    public static final int ATTR_INDEX_298 = 10;
    public static final int ATTR_INDEX_299 = 7;
    public static final int ATTR_INDEX_300 = 1;
    public static final int ATTR_INDEX_301 = 4;
    public static final int ATTR_INDEX_302 = 8;
    public static final int ATTR_INDEX_303 = 60;
    public static final int ATTR_INDEX_304 = 18;
    public static final int ATTR_INDEX_305 = 11;
    public static final int ATTR_INDEX_306 = 0;
    public static final int ATTR_INDEX_307 = 2;
    public static final int ATTR_INDEX_308 = 5;
    public static final int ATTR_INDEX_309 = 9;
    public static final int ATTR_INDEX_310 = 61;
    public static final int ATTR_INDEX_311 = 19;
    public static final int ATTR_INDEX_312 = 12;
    public static final int ATTR_INDEX_313 = 1;
    public static final int ATTR_INDEX_314 = 1;
    public static final int ATTR_INDEX_315 = 3;
    public static final int ATTR_INDEX_316 = 6;
    public static final int ATTR_INDEX_317 = 10;
    public static final int ATTR_INDEX_318 = 62;
    public static final int ATTR_INDEX_319 = 20;
    public static final int ATTR_INDEX_320 = 13;
    public static final int ATTR_INDEX_321 = 2;
    public static final int ATTR_INDEX_322 = 2;
    public static final int ATTR_INDEX_323 = 4;
    public static final int ATTR_INDEX_324 = 7;
    public static final int ATTR_INDEX_325 = 11;
    public static final int ATTR_INDEX_326 = 65;
    public static final int ATTR_INDEX_327 = 21;
    public static final int ATTR_INDEX_328 = 14;
    public static final int ATTR_INDEX_329 = 3;
    public static final int ATTR_INDEX_330 = 8;
    public static final int ATTR_INDEX_331 = 12;
    /**
     * This last constant, 66, again lies beyond every array except STYLEABLE_69. The array fields
     * follow it.
     */
    public static final int ATTR_INDEX_332 = 66;
    /**
     * Every array field is built once, when the class is initialized. All readers share that one
     * instance. The final modifier fixes only the reference, so a write to an element would be
     * seen by every user of the array. This array has nine entries, valid indices 0 to 8, and
     * index 3 reads 2130969024. Its values ascend, with the smaller-magnitude ids placed first.
     */
    public static final int[] STYLEABLE_1 = new int[]{
        16842964, 16843919, 16844096, 2130969024, 2130969053, 2130969354, 2130969355, 2130969356,
        2130969729
    };
    /**
     * Four entries, so only indices 0 to 3 are in range. Index 2 reads 2130969725.
     */
    public static final int[] STYLEABLE_2 = new int[]{
        2130969720, 2130969721, 2130969725, 2130969726
    };
    /**
     * Three entries, with valid indices 0, 1 and 2. STYLEABLE_3[2] is 2130969352, while
     * STYLEABLE_3[3] throws ArrayIndexOutOfBoundsException. For this reason, the larger ATTR_INDEX
     * values cannot be used with this array.
     */
    public static final int[] STYLEABLE_3 = new int[]{2130969350, 2130969351, 2130969352};
    /**
     * Twenty-eight entries (indices 0 to 27), in ascending order. Inserting an id in the middle
     * would move every later entry up by one slot, so any index constant that pointed past the
     * insertion point would then read the neighbouring id.
     */
    public static final int[] STYLEABLE_4 = new int[]{
        2130968636, 2130968648, 2130968658, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663,
        2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672,
        2130968673, 2130968674, 2130968675, 2130969195, 2130969196, 2130969278, 2130969465, 2130969469,
        2130969552, 2130969554, 2130969967, 2130969968
    };
    /**
     * Sixteen entries, indices 0 to 15. One smaller-magnitude id comes first, so the larger ids
     * start at index 1.
     */
    public static final int[] STYLEABLE_5 = new int[]{
        16843065, 2130969180, 2130969220, 2130969223, 2130969228, 2130969479, 2130969673, 2130969675,
        2130969929, 2130969932, 2130969949, 2130969977, 2130969983, 2130969985, 2130969986, 2130969987
    };
    /**
     * Seventeen entries, indices 0 to 16. Its third entry, 2130969024, is also the fourth entry of
     * STYLEABLE_1, so the same id sits at different positions in different arrays.
     */
    public static final int[] STYLEABLE_6 = new int[]{
        2130968616, 2130968656, 2130969024, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
        2130969092, 2130969093, 2130969184, 2130969475, 2130969545, 2130969566, 2130969568, 2130969569,
        2130969626
    };
    /**
     * Five entries, valid indices 0 to 4.
     */
    public static final int[] STYLEABLE_7 = new int[]{16843072, 2130968894, 2130969241, 2130969649, 2130969660};
    /**
     * Twenty-five entries, indices 0 to 24, in ascending order. Three smaller-magnitude ids occupy
     * slots 0 to 2. The id 2130969649 sits at slot 22 here, which shows that an id's position is
     * local to the array holding it.
     */
    public static final int[] STYLEABLE_8 = new int[]{
        16843039, 16843040, 16843840, 2130968656, 2130968682, 2130968683, 2130968684, 2130968685,
        2130968686, 2130968687, 2130968689, 2130968690, 2130968691, 2130968692, 2130969157, 2130969403,
        2130969404, 2130969405, 2130969566, 2130969568, 2130969569, 2130969573, 2130969649, 2130969660,
        2130969672
    };
    /**
     * Eleven entries that form an unbroken run of consecutive values, from 2130968742 at index 0
     * to 2130968752 at index 10. A position here equals the value minus 2130968742.
     */
    public static final int[] STYLEABLE_9 = new int[]{
        2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749,
        2130968750, 2130968751, 2130968752
    };
    /**
     * Forty-two entries, indices 0 to 41, in ascending order. Apart from STYLEABLE_69, this is the
     * longest array in the class. Seven smaller-magnitude ids fill slots 0 to 6.
     */
    public static final int[] STYLEABLE_10 = new int[]{
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968762, 2130968763,
        2130968767, 2130968768, 2130968771, 2130968772, 2130968773, 2130968775, 2130968776, 2130968777,
        2130968778, 2130968779, 2130968780, 2130968781, 2130968786, 2130968787, 2130968788, 2130968790,
        2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130969041,
        2130969181, 2130969200, 2130969205, 2130969628, 2130969649, 2130969660, 2130969678, 2130969849,
        2130969864
    };
    /**
     * Seven entries, indices 0 to 6.
     */
    public static final int[] STYLEABLE_11 = new int[]{
        2130968761, 2130968782, 2130968783, 2130968784, 2130969646, 2130969690, 2130969691
    };
    /**
     * Five entries, valid indices 0 to 4.
     */
    public static final int[] STYLEABLE_12 = new int[]{2130969219, 2130969222, 2130969224, 2130969226, 2130969227};
    /**
     * Two entries, so only 0 and 1 are usable indices.
     */
    public static final int[] STYLEABLE_13 = new int[]{2130968801, 2130968804};
    public static final int[] STYLEABLE_14 = new int[]{2130968802, 2130969437, 2130969647};
    /**
     * Thirty-three entries, indices 0 to 32. Index 6 reads 2130968935.
     */
    public static final int[] STYLEABLE_15 = new int[]{
        2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968935, 2130969064,
        2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072,
        2130969073, 2130969074, 2130969086, 2130969152, 2130969468, 2130969635, 2130969637, 2130969730,
        2130969741, 2130969743, 2130969899, 2130969901, 2130969902, 2130969909, 2130969910, 2130969913,
        2130969916
    };
    /**
     * Two entries, with valid indices 0 and 1.
     */
    public static final int[] STYLEABLE_16 = new int[]{2130969288, 2130969289};
    public static final int[] STYLEABLE_17 = new int[]{2130968656, 2130969566, 2130969573};
    /**
     * Seven entries, indices 0 to 6.
     */
    public static final int[] STYLEABLE_18 = new int[]{
        2130968816, 2130969024, 2130969076, 2130969077, 2130969181, 2130969678, 2130969682
    };
    /**
     * Two entries. Its first id, 2130968680, is also the single entry of STYLEABLE_21.
     */
    public static final int[] STYLEABLE_19 = new int[]{2130968680, 2130968681};
    /**
     * Seventeen entries, indices 0 to 16. A single smaller-magnitude id sits at slot 0.
     */
    public static final int[] STYLEABLE_20 = new int[]{
        16842766, 2130968656, 2130968657, 2130968696, 2130969024, 2130969041, 2130969094, 2130969095,
        2130969181, 2130969198, 2130969467, 2130969603, 2130969628, 2130969649, 2130969660, 2130969678,
        2130969963
    };
    /**
     * A single entry, so zero is the only index in range. Any nonzero constant used here throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_21 = new int[]{2130968680};
    /**
     * Five entries, indices 0 to 4. Its last four ids match slots 0 to 3 of STYLEABLE_25, shifted
     * one position later here.
     */
    public static final int[] STYLEABLE_22 = new int[]{2130968656, 2130969401, 2130969403, 2130969404,
        2130969405};
    public static final int[] STYLEABLE_23 = new int[]{2130969192, 2130969359};
    /**
     * Three entries, indices 0 to 2.
     */
    public static final int[] STYLEABLE_24 = new int[]{16843017, 16843264, 2130969154};
    /**
     * Nine entries, indices 0 to 8.
     */
    public static final int[] STYLEABLE_25 = new int[]{
        2130969401, 2130969403, 2130969404, 2130969405, 2130969566, 2130969568, 2130969569, 2130969571,
        2130969573
    };
    public static final int[] STYLEABLE_26 = new int[]{
        2130969218, 2130969225, 2130969945, 2130969947, 2130969948
    };
    /**
     * Five entries, valid indices 0 to 4.
     */
    public static final int[] STYLEABLE_27 = new int[]{2130968902, 2130968903, 2130968918, 2130969223, 2130969227};
    public static final int[] STYLEABLE_28 = new int[]{2130968649, 2130968650, 2130968651, 2130968652, 2130968656};
    public static final int[] STYLEABLE_29 = new int[]{
        2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411
    };
    /**
     * Seven entries. Two smaller-magnitude ids fill slots 0 and 1.
     */
    public static final int[] STYLEABLE_30 = new int[]{
        16843296, 16843916, 2130969016, 2130969685, 2130969686, 2130969687, 2130969688
    };
    /**
     * Twenty-four entries, indices 0 to 23. The first seven are smaller-magnitude ids, so index 7
     * is the first of the larger range.
     */
    public static final int[] STYLEABLE_31 = new int[]{
        16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968656, 2130968657,
        2130968945, 2130969024, 2130969199, 2130969201, 2130969203, 2130969204, 2130969206, 2130969207,
        2130969562, 2130969628, 2130969649, 2130969660, 2130969732, 2130969733, 2130969915
    };
    /**
     * Six entries, indices 0 to 5.
     */
    public static final int[] STYLEABLE_32 = new int[]{
        16842766, 16843027, 2130968729, 2130969230, 2130969649, 2130969660
    };
    public static final int[] STYLEABLE_33 = new int[]{
        16842766, 16843027, 2130968760, 2130969230, 2130969646, 2130969649, 2130969660, 2130969691
    };
    /**
     * Eleven entries, indices 0 to 10.
     */
    public static final int[] STYLEABLE_34 = new int[]{
        16843277, 2130968656, 2130968973, 2130968974, 2130968975, 2130968976, 2130969551, 2130969613,
        2130969999, 2130970000, 2130970001
    };
    /**
     * Ten entries. Slots 0 to 3 hold the same four consecutive ids that appear at slots 2 to 5 of
     * STYLEABLE_31, so the same id is found at different indices in the two arrays.
     */
    public static final int[] STYLEABLE_35 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969238,
        2130969252, 2130969253, 2130969260, 2130969261, 2130969266};

    /**
     * Thirteen entries, indices 0 to 12.
     */
    public static final int[] STYLEABLE_36 = new int[]{
        16843237, 2130968737, 2130968762, 2130968764, 2130968765, 2130968766, 2130968767, 2130969628,
        2130969649, 2130969660, 2130969722, 2130969732, 2130969733
    };
    /**
     * Eleven entries, indices 0 to 10.
     */
    public static final int[] STYLEABLE_37 = new int[]{
        16843015, 2130968721, 2130968723, 2130968725, 2130968726, 2130968732, 2130968753, 2130968769,
        2130969042, 2130969049, 2130969965
    };
    public static final int[] STYLEABLE_38 = new int[]{2130969723, 2130969724};
    public static final int[] STYLEABLE_39 = new int[]{2130968991, 2130968993, 2130968994, 2130968996, 2130969280};
    public static final int[] STYLEABLE_40 = new int[]{2130968732, 2130969965};
    /**
     * Two entries. 2130969649 is at index 0 here but at index 22 in STYLEABLE_8, so a constant
     * written for one array does not carry over to the other.
     */
    public static final int[] STYLEABLE_41 = new int[]{2130969649, 2130969660};
    public static final int[] STYLEABLE_42 = new int[]{2130968972, 2130969731};
    /**
     * Seven entries, indices 0 to 6.
     */
    public static final int[] STYLEABLE_43 = new int[]{
        2130969874, 2130969875, 2130969876, 2130969877, 2130969934, 2130969935, 2130969936
    };
    /**
     * Five entries. 16844159 is at index 2 and 2130969358 at index 4.
     */
    public static final int[] STYLEABLE_44 = new int[]{
        16843958, 16844144, 16844159, 2130969150, 2130969358
    };
    /**
     * Three entries. The same two ids as in STYLEABLE_44 appear here at indices 1 and 2, not 2 and
     * 4.
     */
    public static final int[] STYLEABLE_45 = new int[]{16842804, 16844159, 2130969358};
    public static final int[] STYLEABLE_46 = new int[]{2130968656, 2130968803, 2130969269};
    public static final int[] STYLEABLE_47 = new int[]{2130969378, 2130969380, 2130969545, 2130969742, 2130969900};
    /**
     * Twelve entries, indices 0 to 11.
     */
    public static final int[] STYLEABLE_48 = new int[]{
        16843093, 16843097, 16843173, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058,
        2130969061, 2130969075, 2130969402, 2130969649
    };
    /**
     * Twenty-four entries, indices 0 to 23.
     */
    public static final int[] STYLEABLE_49 = new int[]{
        2130968614, 2130968656, 2130969024, 2130969193, 2130969194, 2130969202, 2130969236, 2130969237,
        2130969239, 2130969242, 2130969244, 2130969245, 2130969249, 2130969250, 2130969251, 2130969263,
        2130969264, 2130969265, 2130969266, 2130969273, 2130969274, 2130969277, 2130969472, 2130969474
    };
    /**
     * Eighteen entries, indices 0 to 17.
     */
    public static final int[] STYLEABLE_50 = new int[]{
        2130968815, 2130968927, 2130969053, 2130969060, 2130969062, 2130969063, 2130969173, 2130969174,
        2130969247, 2130969259, 2130969476, 2130969566, 2130969571, 2130969573, 2130969638, 2130969649,
        2130969660, 2130969739
    };
    /**
     * Thirty-eight entries, indices 0 to 37. Four smaller-magnitude ids come first.
     */
    public static final int[] STYLEABLE_51 = new int[]{
        16842931, 16842964, 16842973, 16843039, 2130968699, 2130968993, 2130968994, 2130969014,
        2130969024, 2130969038, 2130969173, 2130969237, 2130969240, 2130969243, 2130969244, 2130969245,
        2130969246, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257,
        2130969258, 2130969262, 2130969264, 2130969266, 2130969267, 2130969474, 2130969649, 2130969660,
        2130969717, 2130969735, 2130969736, 2130969737, 2130969738, 2130969924
    };
    /**
     * This and the next three arrays each hold one id, so index 0 is the only position in range
     * for them.
     */
    public static final int[] STYLEABLE_52 = new int[]{2130969437};
    public static final int[] STYLEABLE_53 = new int[]{2130969480, 2130969966};
    public static final int[] STYLEABLE_54 = new int[]{2130969231};
    public static final int[] STYLEABLE_55 = new int[]{2130968688};
    /**
     * Seventeen entries, indices 0 to 16.
     */
    public static final int[] STYLEABLE_56 = new int[]{
        16842804, 16843039, 16843087, 16843088, 2130968656, 2130968978, 2130968980, 2130969024,
        2130969153, 2130969182, 2130969354, 2130969355, 2130969545, 2130969732, 2130969733, 2130969846,
        2130969898
    };
    /**
     * Twenty-nine entries, indices 0 to 28, in ascending order. Seven smaller-magnitude ids fill
     * slots 0 to 6.
     */
    public static final int[] STYLEABLE_57 = new int[]{
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968626, 2130968627,
        2130968639, 2130968646, 2130968656, 2130968805, 2130968893, 2130968979, 2130969158, 2130969173,
        2130969182, 2130969208, 2130969281, 2130969609, 2130969610, 2130969639, 2130969640, 2130969641,
        2130969740, 2130969750, 2130969964, 2130969975
    };
    /**
     * Ten entries, indices 0 to 9. The run skips one value between 2130968944 and 2130968946, so
     * from index 5 onward the position no longer equals the offset from the first id.
     */
    public static final int[] STYLEABLE_58 = new int[]{
        2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968946, 2130968947, 2130968948,
        2130968949, 2130968950
    };
    /**
     * Eleven entries, indices 0 to 10.
     */
    public static final int[] STYLEABLE_59 = new int[]{
        2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130969649,
        2130969660, 2130969732, 2130969733
    };
    /**
     * Eight entries. Its first four ids match the first four of STYLEABLE_8, so for those slots
     * the same index gives the same id in both arrays.
     */
    public static final int[] STYLEABLE_60 = new int[]{
        16843039, 16843040, 16843840, 2130968656, 2130968682, 2130968939, 2130969649, 2130969660
    };
    /**
     * Forty-one entries, indices 0 to 40. It ends with 2130969946 and 2130969948.
     */
    public static final int[] STYLEABLE_61 = new int[]{
        16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968754, 2130969171, 2130969172,
        2130969272, 2130969275, 2130969481, 2130969871, 2130969872, 2130969873, 2130969878, 2130969879,
        2130969880, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969892, 2130969893,
        2130969894, 2130969895, 2130969929, 2130969930, 2130969931, 2130969933, 2130969937, 2130969938,
        2130969939, 2130969940, 2130969941, 2130969942, 2130969943, 2130969944, 2130969946, 2130969948
    };
    /**
     * Three entries, indices 0 to 2.
     */
    public static final int[] STYLEABLE_62 = new int[]{2130969694, 2130969695, 2130969696};
    /**
     * Ten entries, indices 0 to 9.
     */
    public static final int[] STYLEABLE_63 = new int[]{
        16843039, 2130968612, 2130968629, 2130968653, 2130968656, 2130968657, 2130969024, 2130969463,
        2130969649, 2130969660
    };
    /**
     * This and the next array each hold a single id, so index 0 is the only position in range.
     */
    public static final int[] STYLEABLE_64 = new int[]{2130969988};
    public static final int[] STYLEABLE_65 = new int[]{2130969965};
    /**
     * Three entries, all of the smaller-magnitude kind.
     */
    public static final int[] STYLEABLE_66 = new int[]{16842754, 16842994, 16843087};
    /**
     * Twenty-seven entries, indices 0 to 26. The run skips 2130969777 and 2130969780, so positions
     * past those gaps are not a fixed offset from the first id.
     */
    public static final int[] STYLEABLE_67 = new int[]{
        2130969755, 2130969756, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969762,
        2130969763, 2130969764, 2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770,
        2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969778, 2130969779,
        2130969781, 2130969782, 2130969783
    };
    /**
     * A single entry, so index 0 is the only valid position.
     */
    public static final int[] STYLEABLE_68 = new int[]{
        2130969854
    };
    /**
     * Seventy-five entries, indices 0 to 74, the largest array in the class. It is the only one
     * long enough for the index values from 42 to 74. Slot 0 is 16842766, slot 7 is the first
     * larger-range id 2130968704, and slot 74 is 2130969749.
     */
    public static final int[] STYLEABLE_69 = new int[]{
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968704, 2130968705,
        2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713,
        2130968714, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968959,
        2130968960, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
        2130969037, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969050,
        2130969051, 2130969059, 2130969176, 2130969177, 2130969178, 2130969179, 2130969185, 2130969186,
        2130969187, 2130969188, 2130969189, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581,
        2130969590, 2130969591, 2130969592, 2130969599, 2130969600, 2130969601, 2130969649, 2130969660,
        2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969747,
        2130969748, 2130969749
    };
    /**
     * Three entries, indices 0 to 2.
     */
    public static final int[] STYLEABLE_70 = new int[]{16842804, 2130969039, 2130969040};
    /**
     * Nine entries, indices 0 to 8. Seven smaller-magnitude ids fill slots 0 to 6, and index 8
     * reads 2130969677.
     */
    public static final int[] STYLEABLE_71 = new int[]{
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968656, 2130969677
    };
}
