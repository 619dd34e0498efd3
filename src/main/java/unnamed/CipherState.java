/*
 * Holds only mutable long words and has no methods. The listed processors read and assign the
 * package-private fields directly, so one state object is the working memory they pass by
 * reference. A long has 64 bit positions, so each word carries up to 64 lanes side by side.
 * Nothing locks the fields, so two threads must not work on one state at the same time.
 */
package unnamed;

/**
 * The words of a bitsliced state that BitsliceRound, BitsliceRounds, BitsliceSboxRound,
 * BitslicedPermutation and StatePermutation read and write in place: one field for each name they
 * use, each word carrying one bit lane per bit position. A new state holds zeros.
 */
final class CipherState {
    /**
     * Words named with letters, which the processors read and write by name. Renaming or removing
     * one breaks any processor that uses it.
     */
    long a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z, A, B, C, D;
    long E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, aa, ab, ac, ad, ae, af;
    long ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar, as, at, au, av, aw, ax, ay, az, aA, aB;
    long aC, aD, aE, aF, aG, aH, aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX;
    long aY, aZ, ba, bb, bc, bd, be, bf, bg, bh, bi, bj, bk, bl, bm, bn, bo, bp, bq, br, bs, bt;
    long bu, bv, bw, bx, by, bz, bA, bB, bC, bD, bE, bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP;
    long bQ, bR, bS, bT, bU, bV, bW, bX, bY, bZ, ca, cb, cc, cd, ce, cf, cg, ch, ci, cj, ck, cl;
    long cm, cn, co, cp, cq, cr, cs, ct, cu, cv, cw, cx, cy, cz, cA, cB, cC, cD, cE, cF, cG, cH;
    long cI, cJ, cK, cL, cM;
    /**
     * Words with a reg prefix. They are separate fields from the letter words, so rega and a, for
     * example, are distinct.
     */
    long rega, regb, regc, regd, rege, regf, regg, regi, regj, regk, regl, regm, regn, rego, regq;
    long regr, regs, regu, regv, regw, regx, regy, regz, regA, regB, regC, regD, regE, regF, regG;
    long regH, regI, regJ, regK, regL, regM, regN, regO, regP, regQ, regR, regS, regT, regU, regV;
    long regX, regY, regZ, regaa, regab, regac, regad, regae, regag, regah, regai, regaj, regak;
    long regal, regam, regan, regao, regap, regaq, regar, regas, regat, regau, regav, regaw, regax;
    long regay, regaz, regaA, regaB, regaC, regaD, regaE, regaF, regaG, regaH, regaI, regaJ, regaK;
    long regaL, regaM, regaN, regaO, regaP, regaQ, regaR, regaS, regaT, regaU, regaV, regaW, regaX;
    long regaY, regaZ, regba, regbb, regbc, regbd, regbe, regbf, regbg, regbh, regbi, regbj, regbk;
    long regbl, regbm, regbn, regbo, regbp, regbq, regbr, regbs, regbt, regbu, regbv, regbw, regbx;
    long regby, regbz, regbA, regbB, regbC, regbD, regbE, regbF, regbG, regbH, regbI, regbJ, regbK;
    long regbL, regbM, regbN, regbO, regbP, regbQ, regbR, regbS, regbT, regbU, regbV, regbW, regbX;
    long regbY, regbZ, regca, regcb, regcc, regcd, regce, regcf, regcg, regch, regci;
    /**
     * Words named w plus a number. The numbers are only names, not indexes, so these fields cannot
     * be walked in a loop or as an array.
     */
    long w0, w1, w2, w3, w4, w5, w6, w7, w8, w9, w10, w11, w13, w14, w15, w16, w17, w18, w19, w20;
    long w21, w22, w23, w24, w25, w26, w27, w28, w29, w31, w32, w33, w34, w35, w36, w37, w38, w39;
    long w40, w41, w42, w44, w45, w47, w48, w49, w50, w52, w53, w54, w56, w57, w58, w59, w60, w61;
    long w62, w63, w64, w65, w66, w67, w68, w69, w70, w71, w72, w73, w74, w75, w76, w77, w78, w79;
    long w80, w81, w82, w84, w85, w86, w87, w88, w89, w91, w92, w93, w94, w95, w96, w97, w98, w99;
    long w100, w101, w102, w103, w104, w105, w106, w107, w108, w110, w111, w112, w113, w114, w115;
    long w116, w117, w118, w119, w120, w121, w122, w123, w124, w125, w126, w127, w128, w129, w130;
    long w131, w132, w133, w134, w135, w136, w137, w138, w139, w140, w141, w142, w143, w144, w145;
    long w146, w147, w149, w150, w151, w152, w153, w154, w155, w157, w158, w159, w160, w161, w162;
    long w163, w164;
}
