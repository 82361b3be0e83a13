// Stand-in for the office library's com.syterel.office.diagrams.ConstraintType (library not served): ST_ConstraintType;
// a constant's name is its value ("hArH": H_AR_H), see AttributeValues.
package com.syterel.office.diagrams;

public enum ConstraintType {
	NONE, ALIGN_OFF, BEG_MARG, BEND_DIST, BEG_PAD, B, B_MARG, B_OFF, CTR_X, CTR_X_OFF, CTR_Y, CTR_Y_OFF, CONN_DIST, DIAM,
	END_MARG, END_PAD, H, H_AR_H, H_OFF, L, L_MARG, L_OFF, R, R_MARG, R_OFF, PRIM_FONT_SZ, PYRA_ACCT_RATIO, SEC_FONT_SZ,
	SIB_SP, SEC_SIB_SP, SP, STEM_THICK, T, T_MARG, T_OFF, USER_A, USER_B, USER_C, USER_D, USER_E, USER_F, USER_G, USER_H,
	USER_I, USER_J, USER_K, USER_L, USER_M, USER_N, USER_O, USER_P, USER_Q, USER_R, USER_S, USER_T, USER_U, USER_V, USER_W,
	USER_X, USER_Y, USER_Z, W, W_AR_H, W_OFF
}
