/*
 * Rewrites the fields of a CipherState in place through one long straight-line run of AND, OR, XOR
 * and AND-NOT steps, with no branches, loops, shifts or arithmetic. StatePermutation keeps the
 * state object given to its constructor, and each permute call reads the current field values and
 * leaves new ones, so one call's output is the next call's input and call order matters. Many
 * fields first hold scratch values and are overwritten later, so statement order is part of the
 * result. Other fields take a computed term XORed into their previous value. Because only bitwise
 * operators appear, each bit of a result depends only on the same bit position of its inputs.
 */
package unnamed;

/**
 * Implements permute by mixing CipherState fields, not the byte arrays. It holds nothing but the
 * state reference, so two instances built on the same CipherState act on the same fields.
 */
final class StatePermutation implements BlockProcessor {

  /**
   * The state object that permute rewrites; the constructor is the only place shown that assigns
   * it.
   */
  private CipherState state;

  /**
   * Stores the reference as given. A null argument is accepted here, and permute then throws
   * NullPointerException on its first field access.
   */
  StatePermutation(CipherState cipherState) {
    this.state = cipherState;
  }

  /**
   * Mixes the cipher state words in place with a fixed sequence of bitwise operations. The
   * buffers passed in are not read or written.
   */
  @Override
  public final void permute(byte[] source, byte[] target) {
    // These two XORs leave regce holding its old value combined with regbq and regz. That value is
    // read only by the regbS update that follows, because regce is reassigned a few statements
    // later.
    state.regce ^= state.regbq;
    state.regce ^= state.regz;
    state.regbS ^= state.regce;
    // regbr reads the old regbU, and regbU is reassigned to regb ^ regad right after. These steps
    // must stay ahead of that reassignment or they would pick up the new value.
    state.regbr &= state.regz;
    state.regbr ^= state.regbU;
    state.regbU = state.regb ^ state.regad;
    state.regce = state.regbU ^ state.regN;
    // (regN | regbU) ^ regbU equals regN & ~regbU. With regN=1 and regbU=0 it gives 1^0=1. With
    // regN=1 and regbU=1 it gives 1^1=0. Where regN is 0, the OR equals regbU and the XOR clears
    // it. The result is folded into regav.
    state.regbq = state.regN | state.regbU;
    state.regbq ^= state.regbU;
    state.regav ^= state.regbq;
    // regbq is computed again from regN | regbU and then masked by ~regal instead of reusing the
    // earlier temporary. Each later statement reads whichever regbq value was assigned last.
    state.regbq = state.regN | state.regbU;
    state.regbq &= ~state.regal;
    state.regbq = state.regbZ ^ state.regbq;
    state.regbP = state.regbq ^ state.regbP;
    state.regbq = state.regb & ~state.regN;
    state.regbq = state.regad ^ state.regbq;
    state.regbq |= state.regal;
    state.regbq = state.regbI ^ state.regbq;
    state.regbq |= state.regV;
    state.regbq = state.regav ^ state.regbq;
    // regav is rebuilt here from regb, regr, regz, regbR and regal. Its earlier content has
    // already been read by the regbq step just above. The new value then passes through regaV into
    // regA.
    state.regav = state.regb ^ state.regr;
    state.regav &= state.regz;
    state.regav = state.regbR ^ state.regav;
    state.regav = state.regal & ~state.regav;
    state.regav = state.regbr ^ state.regav;
    state.regaV ^= state.regav;
    state.regA ^= state.regaV;
    // regaV and regav are reused for regA & ~regQ and regQ | regA, read from the just-updated
    // regA. Moving these above the regA update would change both.
    state.regaV = state.regA & ~state.regQ;
    state.regav = state.regQ | state.regA;
    // regbR = regad & regb is the base for regbI, regbF, regaN and a later rebuild of regbR
    // itself, so it must be set before all of them.
    state.regbR = state.regad & state.regb;
    state.regbI = state.regbR & state.regal;
    state.regbI = state.regbL ^ state.regbI;
    state.regbI &= ~state.regV;
    state.regbF ^= state.regbR;
    state.regas = state.regbF ^ state.regas;
    state.regas |= state.regV;
    state.regbF = state.regbR & ~state.regN;
    state.regbF = state.regbU ^ state.regbF;
    state.regbF |= state.regal;
    state.regbF = state.regce ^ state.regbF;
    // regaH and then regag take XOR updates. Right after, regag drives the masks written into
    // regaH and regau, so the regag update has to come first.
    state.regaH ^= state.regbF;
    state.regaH |= state.regF;
    state.regaH = state.regau ^ state.regaH;
    state.regag ^= state.regaH;
    state.regaH = state.regQ & ~state.regag;
    state.regau = state.regA & ~state.regag;
    state.regbF = state.regN | state.regbR;
    state.regbF = state.regaN ^ state.regbF;
    // regaN = (regbR & ~regN) ^ regbR simplifies to regbR & regN. Where regN is 1, the masked term
    // is 0 and the XOR returns regbR. Where regN is 0, the term equals regbR and cancels it:
    // regbR=1, regN=0 gives 1^1=0.
    state.regaN = state.regbR & ~state.regN;
    state.regaN = state.regbR ^ state.regaN;
    state.regbU = state.regaN & ~state.regal;
    state.regbU = state.regaL ^ state.regbU;
    state.regbI = state.regbU ^ state.regbI;
    state.regbI |= state.regF;
    state.regbI = state.regbq ^ state.regbI;
    // regai takes an XOR update here. The following group, which builds masks from regg, rego and
    // regM against regai, reads this new value.
    state.regai ^= state.regbI;
    state.regbI = state.regg & state.regai;
    state.regbq = state.regg & ~state.regai;
    state.regbq &= state.rego;
    state.regbq = state.regai ^ state.regbq;
    state.regbh ^= state.regai;
    state.regbU = state.regai & ~state.regM;
    // regaL and regbU start from the same regg & (regai & ~regM). regaL is kept for a later OR
    // with regE. regbU is XORed with regai and folded into regcf.
    state.regaL = state.regg & state.regbU;
    state.regbU = state.regg & state.regbU;
    state.regbU = state.regai ^ state.regbU;
    state.regcf ^= state.regbU;
    state.regbU &= ~state.rego;
    state.regbU = state.regai ^ state.regbU;
    state.regbL = state.regM & ~state.regai;
    // regbZ = (regg & regbL) ^ regbL equals regbL & ~regg. For regbL=1, regg=1 the XOR gives 0;
    // for regbL=1, regg=0 it gives 1. The result is then cleared where rego is set.
    state.regbZ = state.regg & state.regbL;
    state.regbZ = state.regbL ^ state.regbZ;
    state.regbZ &= ~state.rego;
    state.regbL = state.regg & state.regbL;
    state.regbL = state.rego & ~state.regbL;
    state.regbL = state.regbh ^ state.regbL;
    // regbh is reassigned twice in this stretch, first as regM | regai and then as regM & regai.
    // Each value is read by the steps between the two assignments, so these groups cannot be
    // reordered.
    state.regbh = state.regM | state.regai;
    state.regbc = state.regg & ~state.regbh;
    state.regbI = state.regbh ^ state.regbI;
    state.regbI = state.rego & ~state.regbI;
    state.regbC = state.regbh & ~state.regai;
    state.regbC = state.regg & ~state.regbC;
    state.regbC = state.regbh ^ state.regbC;
    state.regbh = state.regM & state.regai;
    state.regaT = state.regbh ^ state.regg;
    state.regaT |= state.rego;
    state.regbe = state.regai & ~state.regbh;
    state.regbg = state.regg & ~state.regbe;
    state.regao = state.regbg & state.rego;
    state.regbg = state.rego | state.regbg;
    state.regbg = state.regcd ^ state.regbg;
    state.regbe = state.regg & ~state.regbe;
    state.regbe = state.regbh ^ state.regbe;
    state.regaT = state.regbe ^ state.regaT;
    // regaO mixes in the second regbh value, is masked by rego, and is XORed with regcd before
    // regcd is replaced by regM ^ regai. Swapping those steps would feed the new regcd into regaO.
    state.regaO ^= state.regbh;
    state.regaO &= state.rego;
    state.regaO = state.regcd ^ state.regaO;
    state.regcd = state.regM ^ state.regai;
    state.regbG = state.regg & ~state.regcd;
    state.regbG = state.regbh ^ state.regbG;
    state.regbI = state.regbG ^ state.regbI;
    state.regcd ^= state.regg;
    state.regao = state.regcd ^ state.regao;
    // regcb folds in regaN, regV, regbf, ~regF and regbP, and the result is XORed into regk. The
    // new regk therefore depends on the earlier stages that set regbP and regaN.
    state.regcb ^= state.regaN;
    state.regcb |= state.regV;
    state.regcb = state.regbf ^ state.regcb;
    state.regcb &= ~state.regF;
    state.regcb = state.regbP ^ state.regcb;
    state.regk ^= state.regcb;
    // regbR is rebuilt from regad & ~regbR, so the old regbR (regad & regb) is read in this very
    // statement. The chain then updates regbY, regam, regas and finally regi.
    state.regbR = state.regad & ~state.regbR;
    state.regbR |= state.regN;
    state.regbR = state.regbY ^ state.regbR;
    state.regbY = state.regal & ~state.regbR;
    state.regbY = state.regce ^ state.regbY;
    state.regam ^= state.regbY;
    state.regbR &= ~state.regal;
    state.regbR = state.regbF ^ state.regbR;
    state.regas ^= state.regbR;
    state.regas &= ~state.regF;
    state.regas = state.regam ^ state.regas;
    state.regi ^= state.regas;
    // With regi updated, the following statements take the combinations of regi and regG. Some
    // fields receive the same expression because each copy is later changed differently. For
    // example, regbR is later XORed with regbP and regbF with regay.
    state.regas = state.regi & ~state.regG;
    state.regam = state.regi & state.regG;
    state.regbR = state.regam & ~state.regy;
    state.regbF = state.regam & ~state.regy;
    state.regbY = state.regi & state.regG;
    // (regi & ~regG) ^ regG equals regi | regG. Where regG is 1, the AND term is 0 and the XOR
    // gives 1; where regG is 0, the result is regi. For example, regi=0, regG=1 gives 0^1=1.
    state.regce = state.regi & ~state.regG;
    state.regce = state.regG ^ state.regce;
    state.regcb = state.regi & state.regG;
    state.regbP = state.regi & ~state.regG;
    // regbf = regj & ~regb feeds regbw and later regap. regbf is reassigned to a regr/regb/regz
    // expression further on, so both uses must stay ahead of that reassignment.
    state.regbf = state.regj & ~state.regb;
    state.regbw ^= state.regbf;
    state.regbw &= ~state.regal;
    state.regbw = state.regbr ^ state.regbw;
    state.regbV ^= state.regbw;
    // regE is updated from the chain ending in regbV. The block that follows combines the new regE
    // with rega and regac into many masks that are read after regak changes.
    state.regE ^= state.regbV;
    state.regaL |= state.regE;
    state.regaL = state.regbq ^ state.regaL;
    state.regbC |= state.regE;
    state.regbC = state.regbe ^ state.regbC;
    state.regbZ |= state.regE;
    state.regbZ = state.regaT ^ state.regbZ;
    state.regbN ^= state.regE;
    // regbe = (rega | regE) & ~regE, which is rega & ~regE. For example, rega=1, regE=0 gives 1 &
    // 1 = 1, while regE=1 gives 0.
    state.regaT = state.rega | state.regE;
    state.regbe = state.regaT & ~state.regE;
    state.regbq = state.regac & ~state.regbe;
    state.regbq = state.rega ^ state.regbq;
    state.regbV = state.regac & ~state.regaT;
    state.regbV = state.regaT ^ state.regbV;
    state.regbw = state.regac & ~state.regaT;
    state.regbr = state.rega & state.regE;
    state.regaN = state.regac & state.regbr;
    state.regaN = state.rega ^ state.regaN;
    state.regcd = state.regac & state.regbr;
    state.regbG = state.regac & state.regbr;
    state.regbG = state.regE ^ state.regbG;
    // regaD = rega & ~regE seeds regbw, regbp, regaz, regaJ, regaS and regch before regaD is
    // replaced by regac & regaD at the end of this run. The consumers must read the unmasked value
    // first.
    state.regaD = state.rega & ~state.regE;
    state.regbw = state.regaD ^ state.regbw;
    state.regbp = state.regac & state.regaD;
    state.regaz = state.regaD ^ state.regac;
    state.regaJ = state.regac & state.regaD;
    state.regaJ = state.regE ^ state.regaJ;
    state.regaS = state.regac & state.regaD;
    state.regch = state.regac & state.regaD;
    state.regch = state.regbr ^ state.regch;
    state.regaD = state.regac & state.regaD;
    state.regbh &= ~state.regE;
    state.regbh = state.regbc ^ state.regbh;
    state.regbc = state.regac & state.regE;
    state.regbc = state.regbr ^ state.regbc;
    state.regci = state.regE & ~state.rega;
    state.regbp = state.regci ^ state.regbp;
    state.regci = state.regac & state.regci;
    state.regbI = state.regE | state.regbI;
    state.regbI = state.regbL ^ state.regbI;
    state.regbL = state.regac & state.regE;
    state.regbL = state.rega ^ state.regbL;
    state.regcf &= ~state.regE;
    state.regcf = state.regaO ^ state.regcf;
    state.regbg &= ~state.regE;
    state.regbg = state.regao ^ state.regbg;
    // regao = rega ^ regE is read by regaO, regci and regaS before being narrowed by regac and
    // XORed with rega. The previous regao value was consumed just above by regbg.
    state.regao = state.rega ^ state.regE;
    state.regaO = state.regac & ~state.regao;
    state.regci = state.regao ^ state.regci;
    state.regaS = state.regao ^ state.regaS;
    state.regao = state.regac & ~state.regao;
    state.regao = state.rega ^ state.regao;
    state.regbU &= ~state.regE;
    state.regbU = state.regaF ^ state.regbU;
    state.regap = state.regbf ^ state.regap;
    state.regbs = state.regap ^ state.regbs;
    state.regaR = state.regbs ^ state.regaR;
    state.regaR = state.regH & ~state.regaR;
    state.regaR = state.regn ^ state.regaR;
    // regO receives the end of a chain through regbf, regap, regbs and regaR. Then regaR, regn,
    // regbs and regap are reset to combinations of regO and regy. Equal pairs are kept in separate
    // fields because each is later XORed with a different value.
    state.regO = state.regaR ^ state.regO;
    state.regaR = state.regy & ~state.regO;
    state.regn = state.regy & ~state.regO;
    state.regbs = state.regO | state.regy;
    state.regap = state.regO | state.regy;
    // (regr | regb) ^ regb equals regr & ~regb. With regr=1, regb=0 it is 1; with regb=1 it is 0
    // whatever regr holds. The result is then masked by regz and XORed with regca.
    state.regbf = state.regr | state.regb;
    state.regbf ^= state.regb;
    state.regbf &= state.regz;
    state.regbf = state.regca ^ state.regbf;
    state.regaM ^= state.regbf;
    state.regaM = state.regH & ~state.regaM;
    state.regaM = state.regbS ^ state.regaM;
    state.regm ^= state.regaM;
    state.regba = state.regba & ~state.regc;
    state.regba = state.regbJ ^ state.regba;
    state.regaC ^= state.regba;
    state.regaC = state.regae | state.regaC;
    state.regaC = state.regbu ^ state.regaC;
    // regL takes its XOR update. It is then ANDed, directly or inverted, with many fields such as
    // regaq, regax, regbK, regaA, regaw, regbv and regaG, and each of those statements reads the
    // new regL.
    state.regL = state.regaC ^ state.regL;
    state.regaq = state.regL & state.regaq;
    state.regaq = state.regs ^ state.regaq;
    state.regaq |= state.regaj;
    // regs reads the old regax here, and regax is replaced with regL & regax only afterwards, so
    // regs must be computed first.
    state.regs = state.regL & state.regax;
    state.regs = state.regan ^ state.regs;
    state.regs |= state.regbA;
    state.regbK = state.regL & state.regbK;
    state.regbK = state.regaQ ^ state.regbK;
    state.regaA = state.regL & ~state.regaA;
    state.regaA = state.regby ^ state.regaA;
    state.regaw = state.regL & state.regaw;
    state.regaw = state.regay ^ state.regaw;
    state.regaw |= state.regaj;
    state.regay = state.regL & ~state.regbo;
    state.regay = state.regaB ^ state.regay;
    state.regs = state.regay ^ state.regs;
    state.regax = state.regL & state.regax;
    state.regax = state.regbO ^ state.regax;
    state.regax |= state.regbA;
    state.regbv = state.regL & state.regbv;
    state.regbv = state.regat ^ state.regbv;
    state.regbv &= ~state.regaj;
    state.regaG = state.regL & ~state.regaG;
    state.regaG = state.regar ^ state.regaG;
    state.regaq = state.regaG ^ state.regaq;
    // regq is updated from regaq. The following statements, through the regan update, combine regq
    // with regG, regi, regy and rega, starting by reusing regaq for regG & regq.
    state.regq = state.regaq ^ state.regq;
    state.regaq = state.regG & state.regq;
    state.regcb = state.regaq ^ state.regcb;
    state.regcb |= state.regy;
    state.regaG = state.regG & ~state.regaq;
    state.regaG = state.regi & ~state.regaG;
    state.regaG = state.regaq ^ state.regaG;
    state.regar = state.regi & state.regaq;
    state.regat = state.regi & state.regq;
    state.regbO = state.regat & ~state.regy;
    state.regbO = state.regce ^ state.regbO;
    state.regat |= state.regy;
    state.regay = state.regG & ~state.regq;
    state.regay ^= state.regi;
    state.regbF = state.regay ^ state.regbF;
    state.regbF &= ~state.rega;
    state.regaB = state.regq & ~state.regG;
    state.regby = state.regi & state.regaB;
    state.regby = state.regaq ^ state.regby;
    state.regby |= state.regy;
    state.regby = state.regaG ^ state.regby;
    state.regbY = state.regaB ^ state.regbY;
    state.regaG = state.regbY & ~state.regy;
    state.regaG = state.regas ^ state.regaG;
    state.regaG &= ~state.rega;
    state.regaG = state.regbO ^ state.regaG;
    state.regbY = state.regy & ~state.regbY;
    state.regbY = state.regas ^ state.regbY;
    state.regbY |= state.rega;
    state.regbO = state.regaB & ~state.rega;
    state.regaB |= state.regy;
    // regaq is reassigned to regq | regG and then drives regaQ, regbP and regan. Its previous
    // value, regG & regq, was already consumed by regcb, regaG, regar and regby.
    state.regaq = state.regq | state.regG;
    state.regaQ = state.regaq ^ state.regi;
    state.regcb = state.regaQ ^ state.regcb;
    state.regaQ = state.regaq & ~state.regG;
    state.regbP = state.regaQ ^ state.regbP;
    state.regan = state.regbP | state.regy;
    state.regan = state.regam ^ state.regan;
    state.regan &= ~state.rega;
    state.regbP |= state.regy;
    state.regbP = state.regay ^ state.regbP;
    state.regbY = state.regbP ^ state.regbY;

    // (regi & ~regaq) ^ regaq equals regi | regaq: where regaq is 1 it gives 1, otherwise regi.
    // The result then clears bits of regy and is XORed with regce.
    state.regbP = state.regi & ~state.regaq;
    state.regbP = state.regaq ^ state.regbP;
    state.regbP = state.regy & ~state.regbP;
    state.regbP = state.regce ^ state.regbP;

    state.regbO = state.regbP ^ state.regbO;

    // regbP is reused for regq ^ regG, which is read in turn by regce, regat, regbR and regar.
    state.regbP = state.regq ^ state.regG;
    state.regce = state.regi & state.regbP;
    state.regce = state.regaQ ^ state.regce;
    state.regaB = state.regce ^ state.regaB;
    state.regaB &= ~state.rega;
    state.regaB = state.regby ^ state.regaB;
    state.regat = state.regbP ^ state.regat;

    state.regbF = state.regat ^ state.regbF;

    state.regbR = state.regbP ^ state.regbR;
    state.regbR |= state.rega;
    state.regbR = state.regcb ^ state.regbR;
    state.regar = state.regbP ^ state.regar;
    state.regar = state.regy & state.regar;
    state.regar = state.regas ^ state.regar;
    state.regan = state.regar ^ state.regan;

    // regbl, regbo, regbd and regbn each combine regL with their own old value and another field.
    // regbd then updates regw, and regbn and regbo go on to regak.
    state.regbl = state.regL & state.regbl;
    state.regbl = state.regbB ^ state.regbl;
    state.regax = state.regbl ^ state.regax;
    state.regbo = state.regL & ~state.regbo;
    state.regbo = state.regbD ^ state.regbo;
    state.regbo |= state.regbA;
    state.regbd = state.regL & ~state.regbd;
    state.regbd = state.regbk ^ state.regbd;
    state.regbd &= ~state.regaj;
    state.regbd = state.regaA ^ state.regbd;
    // The updated regw masks regbh, regaL, regbC and regcf. Each of these then updates one
    // accumulated field: regD, regH, regZ and regad in that order.
    state.regw = state.regbd ^ state.regw;
    state.regbh = state.regw & ~state.regbh;
    state.regbh = state.regbg ^ state.regbh;
    state.regD = state.regbh ^ state.regD;
    state.regaL &= state.regw;
    state.regaL = state.regbU ^ state.regaL;
    state.regH = state.regaL ^ state.regH;
    state.regbC = state.regw & ~state.regbC;
    state.regbC = state.regbI ^ state.regbC;
    state.regZ = state.regbC ^ state.regZ;
    state.regcf = state.regw & ~state.regcf;
    state.regcf = state.regbZ ^ state.regcf;
    state.regad = state.regcf ^ state.regad;
    state.regbn = state.regL & ~state.regbn;
    state.regbn = state.regbM ^ state.regbn;
    state.regbo = state.regbn ^ state.regbo;
    state.regbn = state.regah & state.regbo;
    state.regbn = state.regax ^ state.regbn;
    // regak is updated here. The group that follows, up to the regaj update, reads it in most
    // statements, usually as a mask that clears bits of values built from rega, regE and regac.
    state.regak = state.regbn ^ state.regak;
    state.regbn = state.regch & ~state.regak;
    state.regbn = state.regao ^ state.regbn;
    state.regbn = state.regM & ~state.regbn;
    state.regao = state.regbq & ~state.regak;
    state.regao = state.regbG ^ state.regao;
    state.regaT &= ~state.regak;
    state.regaT = state.regaN ^ state.regaT;
    state.regaT = state.regM & ~state.regaT;
    state.regaJ &= ~state.regak;
    state.regaJ = state.regbq ^ state.regaJ;
    state.regaN = state.regak & ~state.regbp;
    state.regaN = state.regbr ^ state.regaN;
    state.regbV &= ~state.regak;
    state.regbV = state.regE ^ state.regbV;
    state.regaT = state.regbV ^ state.regaT;
    state.regaT |= state.regU;
    state.regbV = state.regbq & ~state.regak;
    state.regbV = state.regch ^ state.regbV;
    state.regbV = state.regM & state.regbV;
    state.regbL = state.regak | state.regbL;
    state.regbL = state.regaz ^ state.regbL;
    state.regbV = state.regbL ^ state.regbV;
    state.regaT = state.regbV ^ state.regaT;
    state.regl ^= state.regaT;
    state.regan &= ~state.regak;
    state.regan = state.regbY ^ state.regan;
    state.regF ^= state.regan;
    // With regF and regad settled, the next statements record their combinations: OR, OR without
    // regad, AND, regad without the AND, regF & ~regad, XOR and regad & ~regF. Several are read
    // again in the block after the regN update.
    state.regan = state.regF | state.regad;
    state.regaT = state.regan & ~state.regad;
    state.regbV = state.regad & state.regF;
    state.regbL = state.regad & ~state.regbV;
    state.regaz = state.regF & ~state.regad;
    state.regbG = state.regF ^ state.regad;
    state.regbM = state.regad & ~state.regF;
    state.regaS &= ~state.regak;
    state.regaS = state.regbe ^ state.regaS;
    state.regbe = state.regak | state.regci;
    state.regbe = state.regbw ^ state.regbe;
    state.regbe = state.regM & ~state.regbe;
    state.regbe = state.regaJ ^ state.regbe;
    state.regaG = state.regak | state.regaG;
    state.regaG = state.regbF ^ state.regaG;

    state.regaG = state.regaG ^ state.regbA;

    state.regbF = state.regak & ~state.rega;
    state.regbF = state.regch ^ state.regbF;
    state.regbF = state.regM & state.regbF;
    state.regbF = state.regaN ^ state.regbF;
    state.regbF = state.regU | state.regbF;
    state.regbF = state.regbe ^ state.regbF;
    state.regj = state.regbF ^ state.regj;
    state.regcd &= ~state.regak;
    state.regcd = state.regaD ^ state.regcd;
    state.regcd = state.regM & ~state.regcd;
    state.regcd = state.regao ^ state.regcd;
    state.regbc = state.regak | state.regbc;
    state.regbc = state.regbp ^ state.regbc;
    state.regbn = state.regbc ^ state.regbn;
    state.regaB = state.regak & ~state.regaB;
    state.regaB = state.regbY ^ state.regaB;
    // regaB is used twice in a row. Its first value finishes the regB update. It is then rebuilt
    // from rega & ~regak, masked by regM, and combined further for the regaj update.
    state.regB = state.regaB ^ state.regB;
    state.regaB = state.rega & ~state.regak;
    state.regaB = state.regbN ^ state.regaB;
    state.regaB = state.regM & ~state.regaB;
    state.regbO &= ~state.regak;
    state.regbO = state.regbR ^ state.regbO;
    state.regP = state.regbO ^ state.regP;

    state.regbO = state.regH & state.regP;
    state.regbR = state.regH & state.regP;
    state.regbN = state.regH & ~state.regP;
    state.regbY = state.regH & state.regP;
    state.regbc = state.regH & ~state.regP;
    state.regbc = state.regP ^ state.regbc;
    state.regbp = state.regH & state.regP;
    state.regao = state.regH & state.regP;
    state.regbq = state.regak | state.regbq;
    state.regbq = state.regaO ^ state.regbq;
    state.regaB = state.regbq ^ state.regaB;
    state.regaB &= ~state.regU;
    state.regaB = state.regcd ^ state.regaB;
    // The new regaj is at once combined with regF into regaB, which is cleared where regx is set
    // once regx has taken its own update further down.
    state.regaj = state.regaB ^ state.regaj;
    state.regaB = state.regaj ^ state.regF;
    state.regbr = state.regak | state.regbr;
    state.regbr = state.regci ^ state.regbr;
    state.regbr = state.regM & ~state.regbr;
    state.regbr = state.regaS ^ state.regbr;
    state.regbr = state.regU | state.regbr;
    state.regbr = state.regbn ^ state.regbr;
    state.regbr = state.regbr ^ state.regah;

    state.regbo = state.regbo | state.regah;
    state.regbo = state.regax ^ state.regbo;
    // regaa is updated, and the next group builds masks from regaa, regC, regK, regS, regg and
    // regai. These feed updates of regd, regf, regx and regr, in that order.
    state.regaa ^= state.regbo;
    state.regbo = state.regC | state.regaa;
    state.regbo = state.regK & ~state.regbo;
    state.regbo = state.regaa ^ state.regbo;
    // regax = regaa & ~regC, and then regbn = regaa & ~regax, which works out to regaa & regC. For
    // example, regaa=1, regC=1 makes regax 0 and regbn 1.
    state.regax = state.regaa & ~state.regC;
    state.regbn = state.regaa & ~state.regax;
    state.regaS = state.regS | state.regbn;
    state.regci = state.regK & state.regax;
    state.regci = state.regax ^ state.regci;
    state.regbW = state.regax ^ state.regbW;
    state.regbW &= ~state.regS;
    state.regbW = state.regbt ^ state.regbW;
    state.regbW = state.regg & state.regbW;
    state.regcd = state.regK & state.regax;
    state.regbz = state.regax ^ state.regbz;
    state.regbW = state.regbz ^ state.regbW;
    state.regbW &= ~state.regai;
    state.regbz = state.regK & ~state.regaa;
    state.regaY = state.regaa ^ state.regaY;
    state.regaY &= ~state.regS;
    state.regaY = state.regaa ^ state.regaY;
    state.regaY = state.regg & state.regaY;
    state.regaY = state.regbo ^ state.regaY;
    state.regaY |= state.regai;
    state.regbo = state.regaa & ~state.regS;
    state.regbo = state.regci ^ state.regbo;
    state.regbo = state.regg & state.regbo;
    state.regbo = state.regbi ^ state.regbo;
    state.regbo |= state.regai;
    state.regbi = state.regC & ~state.regaa;
    state.regbq = state.regK & ~state.regbi;
    state.regbq = state.regaa ^ state.regbq;
    state.regbq |= state.regS;
    state.regbq = state.regcd ^ state.regbq;
    state.regbq = state.regg & state.regbq;
    state.regcd = state.regK & ~state.regbi;
    state.regcd &= ~state.regS;
    state.regaO = state.regbi & ~state.regS;
    state.regbi = state.regK & state.regbi;
    state.regbi = state.regC ^ state.regbi;
    state.regbi &= state.regS;
    state.regbi = state.regg & ~state.regbi;
    state.regaD = state.regC & state.regaa;
    state.regbF = state.regK & state.regaD;
    state.regbF = state.regaa ^ state.regbF;
    state.regbF &= ~state.regS;
    state.regbF = state.regci ^ state.regbF;
    state.regbF = state.regg & ~state.regbF;
    // regaD starts as regC & regaa and is first read by regbF. Only then is it XORed with regK,
    // masked by regS and combined with regbt. regbt is replaced by regC ^ regaa right after, so
    // regaD must read it first.
    state.regaD = state.regaD ^ state.regK;
    state.regaD &= state.regS;
    state.regaD = state.regbt ^ state.regaD;
    state.regaD = state.regg & state.regaD;
    state.regbt = state.regC ^ state.regaa;
    state.regci = state.regK & ~state.regbt;
    state.regci = state.regbn ^ state.regci;
    state.regaS = state.regci ^ state.regaS;
    state.regaD = state.regaS ^ state.regaD;
    state.regaS = state.regbt ^ state.regK;
    state.regci = state.regaS ^ state.regS;
    state.regbi = state.regci ^ state.regbi;
    state.regaY = state.regbi ^ state.regaY;
    state.regd ^= state.regaY;
    state.regbc &= ~state.regd;
    state.regaY = state.regd & state.regH;
    state.regbz = state.regbt ^ state.regbz;
    state.regcd = state.regbz ^ state.regcd;
    state.regbF = state.regcd ^ state.regbF;
    state.regbo = state.regbF ^ state.regbo;
    state.regf ^= state.regbo;
    // Once regf has changed, its combinations with regZ are recorded. regcd = (regf | regZ) &
    // ~regZ equals regf & ~regZ, the same as regbz, but both are kept because they are combined
    // with regR differently later. regci ends up as regZ & ~regf.
    state.regbo = state.regf ^ state.regZ;
    state.regbF = state.regf | state.regZ;
    state.regcd = state.regbF & ~state.regZ;
    state.regbz = state.regf & ~state.regZ;
    state.regbi = state.regZ & state.regf;
    state.regci = state.regZ & ~state.regbi;
    state.regbn = state.regK & state.regbt;
    state.regbn = state.regax ^ state.regbn;
    state.regaO = state.regbn ^ state.regaO;
    state.regbn = state.regg & state.regaO;
    state.regbn = state.regaO ^ state.regbn;
    state.regbn |= state.regai;
    state.regbn = state.regaD ^ state.regbn;
    state.regx = state.regbn ^ state.regx;
    state.regaB &= ~state.regx;
    state.regbn = state.regK & ~state.regbt;
    state.regbn = state.regbt ^ state.regbn;
    state.regbn = state.regS | state.regbn;
    state.regbn = state.regaS ^ state.regbn;
    state.regbq = state.regbn ^ state.regbq;
    state.regbW = state.regbq ^ state.regbW;
    state.regr = state.regbW ^ state.regr;
    state.regbx = state.regL & ~state.regbx;
    state.regbx = state.regaE ^ state.regbx;
    state.regbv = state.regbx ^ state.regbv;
    // rege is updated and then combined with regA, regQ, regag and regm across the next group.
    // regbX = regA & rege and the fields built on it are reassigned several times, so each use
    // reads the latest assignment.
    state.rege = state.regbv ^ state.rege;
    state.regbT = state.rege | state.regbT;
    state.regbT = state.regbX ^ state.regbT;
    state.regbT = state.regm & ~state.regbT;
    state.regbX = state.regA & state.rege;
    state.regbv = state.rege & ~state.regbX;
    state.regbx = state.regQ | state.regbv;
    state.regbx = state.regbX ^ state.regbx;
    state.regaE = state.regag | state.regbx;
    state.regbW = state.regag | state.regbv;
    state.regav ^= state.regbv;
    state.regbv ^= state.regQ;
    state.regbq = state.regQ | state.regbX;
    state.regbq = state.rege ^ state.regbq;
    state.regaV = state.regbX ^ state.regaV;
    state.regaV = state.regag | state.regaV;
    state.regaV = state.regbq ^ state.regaV;
    // regQ | regbX is computed afresh into regbq and regbn. The prior regbq value, (regQ | regbX)
    // ^ rege, was consumed by the regaV update just before.
    state.regbq = state.regQ | state.regbX;
    state.regbq = state.regbX ^ state.regbq;
    state.regbq = state.regag | state.regbq;
    state.regbn = state.regQ | state.regbX;
    state.regaS = state.regaX & state.rege;
    state.regaS = state.regcc ^ state.regaS;
    state.regaS = state.regm & ~state.regaS;
    state.regbt = state.rege & ~state.regQ;
    state.regaD = state.regag | state.regbt;
    state.regaD = state.regbv ^ state.regaD;
    state.regaX &= ~state.rege;
    state.regaX = state.regbH ^ state.regaX;
    state.regbT = state.regaX ^ state.regbT;
    state.regcc = state.rege | state.regcc;
    state.regcc = state.regbm ^ state.regcc;
    state.regbm = state.regA & ~state.rege;
    state.regaZ = state.rege | state.regaZ;
    state.regaZ = state.regbQ ^ state.regaZ;
    state.regaS = state.regaZ ^ state.regaS;
    state.regbE &= state.rege;
    state.regbE = state.regbH ^ state.regbE;
    state.regbH = state.regA ^ state.rege;
    state.regbn = state.regbH ^ state.regbn;
    state.regbn &= ~state.regag;
    state.regaZ = state.regbH & ~state.regQ;
    state.regaX = state.regQ | state.regbH;
    state.regaX = state.regbm ^ state.regaX;
    state.regau = state.regaX ^ state.regau;
    state.regaX = state.regbH & ~state.regQ;
    state.regaX = state.regA ^ state.regaX;
    state.regaU &= ~state.rege;
    state.regaU = state.regbQ ^ state.regaU;
    state.regaU = state.regm & state.regaU;
    state.regaU = state.regcc ^ state.regaU;
    state.regcc = state.regag & ~state.regaU;
    state.regcc = state.regbT ^ state.regcc;
    // regcc uses regag & ~regaU and must run before regaU is masked into regaU & ~regag. The two
    // variants then update regal and regab respectively.
    state.regal = state.regcc ^ state.regal;
    state.regaU = state.regaU & ~state.regag;
    state.regaU = state.regbT ^ state.regaU;
    state.regab = state.regaU ^ state.regab;
    state.regaU = state.regab | state.regD;
    state.regbT = state.regab | state.regD;
    state.regcc = state.regab | state.regD;
    // regcc = (regab | regD) ^ regD equals regab & ~regD. For regab=1, regD=0 it is 1, and any bit
    // where regD is 1 becomes 0.
    state.regcc = state.regD ^ state.regcc;
    state.regbQ = state.regD ^ state.regab;
    state.regaW &= ~state.rege;
    state.regaW = state.regcg ^ state.regaW;
    state.regaW = state.regm & state.regaW;
    state.regaW = state.regbE ^ state.regaW;
    state.regbE = state.regag | state.regaW;
    state.regbE = state.regaS ^ state.regbE;
    // regJ takes its update. The statements that follow record combinations of regJ, regd and regl
    // in separate fields.
    state.regJ = state.regbE ^ state.regJ;
    state.regbE = state.regd & ~state.regJ;
    state.regcg = state.regd & ~state.regbE;
    state.regbm = state.regJ & state.regd;
    state.regbv = state.regJ & ~state.regd;
    state.regaO = state.regd | state.regbv;
    state.regax = state.regbv & state.regl;
    state.regbe = state.regbv & state.regl;
    state.regaN = state.regJ ^ state.regd;
    state.regch = state.regJ | state.regd;
    state.regaJ = state.regl & ~state.regch;
    state.regbw = state.regl & ~state.regch;
    state.regcf = state.regch & state.regl;

    // regaW first finishes the regX update. It is then rebuilt several times from rege, regQ, regA
    // and regbX, and each value is read by the next few statements.
    state.regaW = state.regaW & state.regag;
    state.regaW = state.regaS ^ state.regaW;
    state.regX = state.regaW ^ state.regX;
    state.regaW = state.rege & ~state.regQ;
    state.regaW = state.regbH ^ state.regaW;
    state.regbq = state.regaW ^ state.regbq;
    state.regaW = state.rege & ~state.regA;
    state.regaS = state.regaW & ~state.regQ;
    state.regaS = state.regbX ^ state.regaS;
    state.regbZ = state.regaW & ~state.regQ;
    state.regbZ = state.regaW ^ state.regbZ;
    state.regbn = state.regbZ ^ state.regbn;
    state.regaW = state.regaW & ~state.regQ;
    state.regaW = state.regbH ^ state.regaW;
    state.regaE = state.regaW ^ state.regaE;
    state.regaW = state.rege & ~state.regQ;
    state.regaW = state.regbX ^ state.regaW;
    state.regaW &= ~state.regag;
    // regbX becomes rege | regA. The preceding regaW step read the older regbX, regA & rege, so
    // these two statements cannot be swapped.
    state.regbX = state.rege | state.regA;
    state.regaW = state.regbX ^ state.regaW;
    state.regbH = state.regbX & ~state.regQ;
    state.regbH = state.regbX ^ state.regbH;
    state.regbH = state.regag & state.regbH;
    state.regbH = state.regbt ^ state.regbH;
    state.regbt = state.regQ | state.regbX;
    state.regbt = state.regbX ^ state.regbt;
    state.regbZ = state.regag | state.regbt;
    state.regbZ = state.regbx ^ state.regbZ;
    state.regbW = state.regbt ^ state.regbW;
    state.regbx = state.regbt & state.regag;
    state.regbC = state.regbX & ~state.rege;
    state.regaH = state.regbC ^ state.regaH;
    state.regbx = state.regbC ^ state.regbx;
    state.regbC = state.regag | state.regbC;
    state.regbC = state.regbt ^ state.regbC;
    state.regaZ = state.regbX ^ state.regaZ;
    state.regaZ = state.regag | state.regaZ;
    state.regaZ = state.regav ^ state.regaZ;
    // regc is updated from regaP and regaw. The group that follows masks regc against regO, regy,
    // regk and regG, and its outputs reach regbs, regbd, regaR, regn, regap, regaL, regbX and
    // regbg.
    state.regaP = state.regL & ~state.regaP;
    state.regaP = state.regaK ^ state.regaP;
    state.regaw = state.regaP ^ state.regaw;
    state.regc ^= state.regaw;
    state.regaw = state.regA & ~state.regc;
    state.regaw = state.regc ^ state.regaw;
    state.regaP = state.regc & ~state.regO;
    state.regaK = state.regc ^ state.regO;
    state.regav = state.regc & ~state.regy;
    state.regbX = state.regav & ~state.regO;
    state.regbs = state.regav ^ state.regbs;
    state.regbs = state.regG & ~state.regbs;
    state.regav = state.regc & ~state.regk;
    state.regbt = state.regO | state.regc;
    state.regbI = state.regy & state.regc;
    state.regaL = state.regbI & ~state.regO;
    state.regbX = state.regbI ^ state.regbX;
    state.regbX = state.regG | state.regbX;
    state.regbt = state.regbI ^ state.regbt;
    state.regbt ^= state.regG;
    state.regbU = state.regc & ~state.regbI;
    state.regbh = state.regO | state.regbU;
    state.regbg = state.regbh & ~state.regG;
    state.regbh = state.regbh | state.regG;

    state.regaP = state.regbU ^ state.regaP;
    state.regbd = state.regbI & ~state.regG;

    state.regaA = state.regc & ~state.regG;
    state.regbk = state.regy & ~state.regc;
    state.regbl = state.regbk & ~state.regO;
    state.regbB = state.regbk & ~state.regO;
    state.regbB = state.regc ^ state.regbB;
    state.regbB = state.regG & state.regbB;
    state.regbB = state.regbU ^ state.regbB;
    state.regaR = state.regbk ^ state.regaR;
    state.regaR &= ~state.regG;
    // regbk is widened from regy & ~regc to regy | regc. regbl, regbB and regaR read the narrower
    // value first.
    state.regbk = state.regy | state.regc;
    state.regbl = state.regbk ^ state.regbl;
    state.regaA = state.regbl ^ state.regaA;
    state.regbl = state.regO | state.regbk;
    state.regbl = state.regbI ^ state.regbl;
    state.regbl |= state.regG;
    state.regbl = state.regbk ^ state.regbl;
    state.regbk = state.regO | state.regbk;
    state.regbs = state.regbk ^ state.regbs;
    state.regbd = state.regbk ^ state.regbd;
    state.regbk |= state.regG;
    state.regbI = state.regc & ~state.regO;
    state.regar = state.regbI & ~state.regG;
    state.regar = state.regaK ^ state.regar;
    // regaK is reused for regy ^ regc. Its previous value, regc ^ regO, was already read by regar.
    // At the end of this group it is XORed with regO once more before feeding regbg.
    state.regaK = state.regy ^ state.regc;
    state.regas = state.regO | state.regaK;
    state.regas |= state.regG;
    state.regbP = state.regO | state.regaK;
    state.regbP = state.regc ^ state.regbP;
    state.regas = state.regbP ^ state.regas;
    state.regn = state.regaK ^ state.regn;
    state.regbk = state.regn ^ state.regbk;
    state.regn = state.regaK & ~state.regO;
    state.regn = state.regG & state.regn;
    state.regn = state.regbI ^ state.regn;
    state.regap = state.regaK ^ state.regap;
    state.regaR = state.regap ^ state.regaR;
    state.regaL = state.regaK ^ state.regaL;
    state.regbX = state.regaL ^ state.regbX;
    state.regaK = state.regaK ^ state.regO;
    state.regbg = state.regaK ^ state.regbg;

    state.regbj = state.regbj & ~state.regL;
    state.regbj = state.regbD ^ state.regbj;
    state.regbA = state.regbj & ~state.regbA;
    state.regbA = state.regbK ^ state.regbA;
    state.regbK = state.regah & state.regbA;

    state.regbK = state.regs ^ state.regbK;
    // After regI is updated, combinations of regI, regc, regA and regk are formed. regaK, regaL
    // and regbD all begin as regA & ~regbD and then go separate ways.
    state.regI = state.regbK ^ state.regI;
    state.regaZ = state.regI | state.regaZ;
    state.regaZ = state.regaH ^ state.regaZ;
    state.regbC = state.regbC & ~state.regI;
    state.regbC = state.regbx ^ state.regbC;
    state.regbC = state.regY & ~state.regbC;
    state.regbx = state.regA & state.regI;
    state.regaH = state.regbx & ~state.regk;
    state.regbK = state.regI | state.regc;
    state.regbj = state.regbK | state.regk;
    state.regbD = state.regbK & ~state.regc;
    state.regaK = state.regA & ~state.regbD;
    state.regaL = state.regA & ~state.regbD;
    state.regbD = state.regA & ~state.regbD;
    state.regbD = state.regc ^ state.regbD;
    state.regbD = state.regbD & ~state.regk;
    state.regap = state.regA & ~state.regbK;
    state.regap = state.regk | state.regap;
    state.regbI = state.regc & state.regI;
    state.regaL = state.regbI ^ state.regaL;
    state.regbP = state.regaL & ~state.regk;
    state.regcb = state.regc & ~state.regbI;

    state.regat = state.regA & state.regbI;
    state.regat = state.regbI ^ state.regat;
    state.regbj = state.regat ^ state.regbj;

    state.regbW = state.regbW & ~state.regI;
    state.regbW = state.regaD ^ state.regbW;
    state.regbW = state.regY & ~state.regbW;
    state.regbW = state.regaZ ^ state.regbW;
    state.regV = state.regbW ^ state.regV;
    state.regbW = state.regV & state.regan;

    state.regaX = state.regaX & ~state.regI;
    state.regaX = state.regbH ^ state.regaX;
    state.regaX = state.regY & ~state.regaX;
    state.regbH = state.regI & ~state.regc;
    state.regaZ = state.regA & state.regbH;
    state.regaZ = state.regbI ^ state.regaZ;
    state.regaH = state.regaZ ^ state.regaH;
    state.regaH = state.regaI & state.regaH;
    state.regaH = state.regbj ^ state.regaH;
    // In this block, regaI and regY act as outer masks. Values are ANDed with them and then
    // cleared or set by regbb before being combined into regv and, later, regN.
    state.regaH &= ~state.regbb;

    state.regaZ = state.regaI & state.regaZ;
    state.regbj = state.regA & state.regbH;
    state.regbj = state.regbK ^ state.regbj;
    state.regbj = state.regbj | state.regk;
    state.regbj = state.regaw ^ state.regbj;
    state.regbj = state.regaI & ~state.regbj;
    state.regaS = state.regI | state.regaS;
    state.regaS = state.regbq ^ state.regaS;
    state.regaX = state.regaS ^ state.regaX;
    state.regv = state.regaX ^ state.regv;
    // regaS and regaX are both set to regD & ~(regf ^ regv). regaX overwrites the XOR it was
    // holding, so the XOR is read only by these two statements.
    state.regaX = state.regf ^ state.regv;
    state.regaS = state.regD & ~state.regaX;
    state.regaX = state.regD & ~state.regaX;
    state.regbq = state.regv & ~state.regf;
    state.regbq = state.regf ^ state.regbq;
    state.regaw = state.regA & ~state.regI;
    state.regaw = state.regbI ^ state.regaw;
    state.regbP = state.regaw ^ state.regbP;
    state.regbP = state.regaI & ~state.regbP;
    state.regaw = state.regA & ~state.regI;
    state.regaw = state.regc ^ state.regaw;
    state.regaw = state.regaw & ~state.regk;
    state.regaw = state.regaL ^ state.regaw;
    state.regaw = state.regaI & state.regaw;
    state.regaL = state.regc & ~state.regI;
    state.regbI = state.regA & state.regaL;
    state.regbI = state.regI ^ state.regbI;
    state.regbI = state.regbI | state.regk;
    // regbK = regaL ^ regA uses regaL as regc & ~regI. For example, regc=1, regI=0, regA=1 gives
    // regaL=1 and regbK=0.
    state.regbK = state.regaL ^ state.regA;
    state.regaD = state.regk & state.regbK;
    state.regaD = state.regbx ^ state.regaD;
    state.regaD = state.regaI & state.regaD;
    state.regbx = state.regbK & ~state.regk;
    state.regav = state.regbK ^ state.regav;
    state.regaw = state.regav ^ state.regaw;
    state.regaw &= ~state.regbb;
    state.regaL = state.regA & state.regaL;
    state.regbI = state.regaL ^ state.regbI;
    state.regbI = state.regaI & state.regbI;
    // regaL is repurposed as regI ^ regc. It drives regav and regbx, and through regbx ^ regk it
    // reaches the term added into regbP and then regN.
    state.regaL = state.regI ^ state.regc;
    state.regav = state.regA & ~state.regaL;
    state.regav = state.regbH ^ state.regav;
    state.regav = state.regk & state.regav;
    state.regav = state.regat ^ state.regav;
    state.regav = state.regaI & ~state.regav;
    state.regbx = state.regaL ^ state.regbx;
    state.regaD = state.regbx ^ state.regaD;
    state.regaD = state.regaD | state.regbb;
    state.regbx = state.regaL ^ state.regk;
    state.regbP = state.regbx ^ state.regbP;
    state.regaw = state.regbP ^ state.regaw;
    // With regN updated, the next run forms masks from regN, regF, regV, regal, regaj and regx,
    // reusing the regF/regad combinations prepared earlier. Its results end up in fields such as
    // regbW, regbP, regam, regan, regaC, regaT, regbH and regbM.
    state.regN = state.regaw ^ state.regN;
    state.regaw = state.regN | state.regF;
    state.regaw &= ~state.regV;
    state.regbP = state.regF & ~state.regN;
    state.regbW = state.regbP ^ state.regbW;
    state.regbW = state.regal & ~state.regbW;
    state.regbP = state.regN | state.regF;
    state.regbP = state.regan ^ state.regbP;
    state.regbx = state.regbP & state.regV;
    state.regbP &= state.regV;
    state.regat = state.regN | state.regF;
    state.regat = state.regbV ^ state.regat;
    state.regbH = state.regV & ~state.regat;
    state.regbG = state.regN | state.regbG;
    state.regbG = state.regF ^ state.regbG;
    state.regby = state.regaj & ~state.regN;
    // regby = (regaj & ~regN) ^ regaj equals regaj & regN. With regaj=1, regN=1 the masked term is
    // 0 and the result is 1; with regN=0 the two cancel.
    state.regby = state.regaj ^ state.regby;
    state.regce = state.regby & ~state.regF;
    state.regaQ = state.regby & ~state.regx;
    state.regaq = state.regan & ~state.regN;
    state.regaq = state.regaT ^ state.regaq;
    state.regbP = state.regaq ^ state.regbP;
    state.regbP = state.regal & ~state.regbP;
    // (regN | regaj) ^ regaj equals regN & ~regaj. regay and regaq both store it ANDed with regF.
    state.regaq = state.regN | state.regaj;
    state.regaq = state.regaj ^ state.regaq;
    state.regay = state.regaq & state.regF;
    state.regaq = state.regaq & state.regF;
    state.regam = state.regN | state.regbL;
    state.regaC = state.regV | state.regam;
    state.regaC = state.regat ^ state.regaC;
    state.regbW = state.regaC ^ state.regbW;
    state.regbx = state.regam ^ state.regbx;
    state.regbx = state.regal & ~state.regbx;

    state.regbL = state.regN | state.regbL;
    state.regbL = state.regan ^ state.regbL;
    state.regbH = state.regbL ^ state.regbH;
    state.regam = state.regF & ~state.regN;
    state.regam = state.regbM ^ state.regam;
    state.regam = state.regam & ~state.regV;
    state.regam = state.regbL ^ state.regam;
    state.regam = state.regal & state.regam;
    state.regaC = state.regaz & ~state.regN;
    state.regaC = state.regad ^ state.regaC;
    state.regaw = state.regaC ^ state.regaw;
    state.regbP = state.regaw ^ state.regbP;
    state.regaw = state.regaz & ~state.regN;
    state.regat = state.regN | state.regaj;
    state.regat = state.regF & ~state.regat;
    state.regat = state.regx | state.regat;
    state.regbu = state.regN | state.regan;
    state.regae = state.regN | state.regaT;
    state.regae = state.regbV ^ state.regae;
    state.regae = state.regV & ~state.regae;
    state.regae = state.regbu ^ state.regae;
    state.regam = state.regae ^ state.regam;
    // regan still holds regF | regad here. XORing in regN and masking by regV gives a term that is
    // then combined with regae and regal, and regan is finally XORed with regbG.
    state.regan ^= state.regN;
    state.regan = state.regan & state.regV;
    state.regae = state.regN | state.regaT;
    state.regae = state.regaT ^ state.regae;
    state.regan = state.regae ^ state.regan;
    state.regan = state.regal & state.regan;
    state.regbu = state.regae & ~state.regV;
    state.regbu = state.regbL ^ state.regbu;
    state.regbx = state.regbu ^ state.regbx;
    state.regaz = state.regaz & ~state.regN;
    state.regaz = state.regbV ^ state.regaz;
    state.regbV = state.regV & ~state.regaz;
    state.regbV = state.regbG ^ state.regbV;
    state.regbG = state.regN | state.regad;
    state.regbG = state.regV & ~state.regbG;
    state.regbG = state.regaC ^ state.regbG;
    state.regan = state.regbG ^ state.regan;
    state.regbG = state.regN | state.regaj;
    state.regaC = state.regV & ~state.regN;
    state.regaC = state.regaw ^ state.regaC;
    state.regaC = state.regal & ~state.regaC;
    state.regaC = state.regbV ^ state.regaC;
    state.regbV = state.regaj ^ state.regN;
    state.regce = state.regbV ^ state.regce;
    state.regce = state.regx | state.regce;
    // regaT still holds regF & ~regad, since (regF | regad) & ~regad was its last assignment. It
    // is XORed with regN, masked by regV and regal, and folded into regbH.
    state.regaT = state.regaT ^ state.regN;
    state.regaT = state.regaT & state.regV;
    state.regaT = state.regae ^ state.regaT;
    state.regaT = state.regal & ~state.regaT;
    state.regaT = state.regbH ^ state.regaT;
    state.regbH = state.regbM ^ state.regN;
    state.regbH = state.regV & ~state.regbH;
    state.regbH = state.regaz ^ state.regbH;
    state.regbH = state.regal & state.regbH;
    state.regbM = state.regbM & ~state.regN;
    state.regbM = state.regF ^ state.regbM;
    state.regbM = state.regV & ~state.regbM;
    state.regbH = state.regbM ^ state.regbH;
    state.regbM = state.regaj & ~state.regN;
    state.regbM = state.regF | state.regbM;
    state.regbM = state.regbV ^ state.regbM;
    state.regbM = state.regx | state.regbM;
    // regaK, regap and regbj close the regI/regc group using the latest regaL, regI ^ regc. The
    // result feeds regbI and regaD, whose combination is XORed into regR.
    state.regaK = state.regaL ^ state.regaK;
    state.regap = state.regaK ^ state.regap;
    state.regbj = state.regap ^ state.regbj;
    state.regap = state.regk & state.regaL;
    state.regap = state.regbK ^ state.regap;
    state.regbI = state.regap ^ state.regbI;
    state.regaD = state.regbI ^ state.regaD;
    // After regR is updated, many values are formed as a field & ~regR or a field | regR, masked
    // by regbr and regJ, and gated by regB. They are combined into updates of regU, regg and regu.
    state.regR ^= state.regaD;
    state.regaD = state.regbF & ~state.regR;
    state.regbI = state.regbF & ~state.regR;
    state.regbI = state.regcd ^ state.regbI;
    state.regap = state.regbr & state.regbI;
    state.regbK = state.regbi & ~state.regR;
    state.regbK = state.regbr & state.regbK;
    state.regaK = state.regbz & ~state.regR;
    state.regaK = state.regci ^ state.regaK;
    state.regaK = state.regJ & ~state.regaK;
    state.regaz = state.regR | state.regf;
    state.regaz = state.regZ ^ state.regaz;
    state.regaz = state.regbr & state.regaz;
    state.regae = state.regf & ~state.regR;
    state.regae = state.regZ ^ state.regae;
    state.regaw = state.regf & ~state.regR;
    state.regaw = state.regbF ^ state.regaw;
    state.regaw = state.regbr & state.regaw;
    state.regbu = state.regf & ~state.regR;
    state.regbu = state.regcd ^ state.regbu;
    state.regaw = state.regbu ^ state.regaw;
    state.regaw = state.regJ & ~state.regaw;
    state.regbu = state.regR | state.regbi;
    state.regbL = state.regbr & ~state.regbu;
    state.regba = state.regbz ^ state.regR;
    state.regbK = state.regba ^ state.regbK;
    state.regba = state.regbF & ~state.regR;
    state.regba = state.regf ^ state.regba;
    state.regba = state.regba | state.regbr;
    state.regba = state.regae ^ state.regba;
    state.regbJ = state.regbo ^ state.regR;
    state.regbJ = state.regbr & state.regbJ;
    state.regbJ = state.regaD ^ state.regbJ;
    state.regbJ = state.regJ & ~state.regbJ;
    state.regbJ = state.regba ^ state.regbJ;
    state.regba = state.regR | state.regbo;
    state.regba = state.regbr & state.regba;
    state.regba = state.regbI ^ state.regba;
    state.regaK = state.regba ^ state.regaK;
    state.regba = state.regf & ~state.regR;
    state.regba = state.regbo ^ state.regba;
    state.regba = state.regbr & ~state.regba;
    state.regbz = state.regbz & ~state.regR;
    state.regbz = state.regbF ^ state.regbz;
    state.regbF = state.regR | state.regf;
    state.regbF = state.regbi ^ state.regbF;
    state.regbF |= state.regbr;
    state.regbF = state.regbu ^ state.regbF;
    state.regbF = state.regJ & state.regbF;
    state.regbF = state.regbK ^ state.regbF;
    state.regbF = state.regB & ~state.regbF;
    state.regcd = state.regR | state.regcd;
    state.regcd = state.regbi ^ state.regcd;
    state.regap = state.regcd ^ state.regap;
    state.regcd = state.regci ^ state.regR;
    state.regbK = state.regbr & state.regcd;
    state.regbK = state.regae ^ state.regbK;
    state.regae = state.regcd ^ state.regbr;
    state.regaw = state.regae ^ state.regaw;
    state.regbF = state.regaw ^ state.regbF;
    state.regbF ^= state.regaI;
    state.regcd = state.regbr & ~state.regcd;
    state.regcd = state.regbz ^ state.regcd;
    state.regcd = state.regJ & state.regcd;
    state.regcd = state.regci ^ state.regcd;
    state.regcd = state.regB & ~state.regcd;
    // regci = (regf & ~regR) ^ regf equals regf & regR. With regf=1, regR=1 it gives 0^1=1; with
    // regR=0 the two cancel to 0.
    state.regci = state.regf & ~state.regR;
    state.regci = state.regf ^ state.regci;
    state.regba = state.regci ^ state.regba;
    state.regba = state.regJ & ~state.regba;
    state.regba = state.regap ^ state.regba;
    state.regcd = state.regba ^ state.regcd;
    // regU takes the XOR of the regba and regcd chains. regcd is then reused as regR | regZ for
    // the regg update.
    state.regU = state.regcd ^ state.regU;
    state.regcd = state.regR | state.regZ;
    state.regcd = state.regbi ^ state.regcd;
    state.regaz = state.regcd ^ state.regaz;
    state.regaz = state.regJ & ~state.regaz;
    state.regaz = state.regbK ^ state.regaz;
    state.regaz = state.regaz & state.regB;
    state.regaz = state.regbJ ^ state.regaz;
    state.regg = state.regaz ^ state.regg;
    state.regaz = state.regR | state.regf;
    state.regbL = state.regaz ^ state.regbL;
    state.regbo = state.regbo & ~state.regR;
    state.regbo = state.regJ & state.regbo;
    state.regbo = state.regbL ^ state.regbo;
    state.regbo = state.regB & state.regbo;
    state.regbo = state.regaK ^ state.regbo;
    state.regu ^= state.regbo;
    // The last steps fold regaL, regcb, regbb and regbj into regT. They then set regaZ, regbj,
    // regaL and regcb from regT, regD and regab, and these values remain in the state for later
    // reads.
    state.regaL = state.regA & state.regaL;
    state.regaL = state.regcb ^ state.regaL;
    state.regaZ = state.regaL ^ state.regaZ;
    state.regaZ = state.regbb | state.regaZ;
    state.regaZ = state.regbj ^ state.regaZ;
    state.regT = state.regaZ ^ state.regT;
    state.regaZ = state.regT | state.regD;
    state.regbj = state.regab | state.regaZ;
    state.regbj = state.regD ^ state.regbj;
    // regaL = (regab | regT) ^ regT equals regab & ~regT. For example, regab=1, regT=0 gives 1,
    // while regT=1 gives 0.
    state.regaL = state.regab | state.regT;
    state.regaL = state.regT ^ state.regaL;
    state.regcb = state.regT & ~state.regab;
  }
}
