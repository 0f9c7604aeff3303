/*
 * Holds instrument settings as static fields, so the whole process shares one copy, plus an enum
 * of salinity steps and a lookup of air saturation from a fixed table. The fields start at the
 * defaults shown until other code assigns them. The lookup takes a temperature row and a salinity
 * column and returns the table cell scaled to an integer.
 */
package torvovex.strumentoBT.main;

public class InstrumentSettings {
/* Variabili di classe*/
	//Variabili globali per il contenimento di tutti i parametri di impostazione dello strumento
	public static int Salinita = 0;
	public static int TipoMisura = 0;
	public static double SatInAria = 0;
	public static double TempOffset = 0;
	public static double OxOffset = 0;
	public static double PhOffset = 0;
	public static double OxKonst = 0;
	public static boolean validCalibration = false;
	public static int offsetTE  = 0;
	public static String UUID = "";
	public static int minutiSpegnimento = 1;
	public static int phGain = 200;
	/**
	 * phOffset and PhOffset above differ only by case; they are separate fields, one an int and
	 * one a double.
	 */
	public static int phOffset = 1725;
	
	/**
	 * Ten constants in steps of 5, from SAL_0 to SAL_45; the table below also has ten columns.
	 */
	public enum eSALINITA{
		SAL_0,
		SAL_5,
		SAL_10,
		SAL_15,
		SAL_20,
		SAL_25,
		SAL_30,
		SAL_35,
		SAL_40,
		SAL_45,
	}
	
	/**
	 * Rows are indexed by temperatura (41 rows, 0 to 40) and columns by salinità (10 columns, 0 to
	 * 9); an index outside those ranges throws ArrayIndexOutOfBoundsException. For example,
	 * temperatura 20 and salinità 0 read 9.08 and return 908.
	 */
	public static int GetSaturazioneInAria(int temperatura, int salinità){  
		double TabellaSaturazione[][] = {{14.6,14.11,13.64,13.18,12.71,12.31,11.9,11.5,11.11,10.74},
										{14.2,13.73,13.27,12.83,12.49,11.98,11.58,11.2,10.83,10.46},
										{13.81,13.36,12.91,12.49,12.07,11.67,11.29,10.91,10.55,10.2},
										{13.45,13.0,12.58,12.16,11.76,11.38,11.0,10.64,10.29,9.95},
										{13.09,12.67,12.25,11.85,11.47,11.09,10.71,10.38,10.01,9.71},
										{12.76,12.34,11.94,11.56,11.18,10.82,10.47,10.13,9.8,9.48},
										{12.44,12.04,11.65,11.27,10.91,10.56,10.22,9.89,9.57,9.27},
										{12.13,11.74,11.37,11.0,10.65,10.31,9.98,9.66,9.35,9.06},
										{11.83,11.46,11.09,10.74,10.4,10.07,9.75,9.44,9.14,8.85},
										{11.55,11.19,10.83,10.49,10.16,9.84,9.53,9.23,8.94,8.66},
										{11.28,10.92,10.58,10.26,9.93,9.62,9.32,9.03,8.75,8.47},
										{11.02,10.67,10.34,10.02,9.71,9.41,9.12,8.83,8.56,8.3},
										{10.77,10.43,10.11,9.8,9.5,9.21,8.92,8.65,8.38,8.12},
										{10.53,10.2,9.89,9.59,9.3,9.01,8.74,8.47,8.21,7.96},
										{10.29,9.98,9.68,9.38,9.1,8.82,8.55,8.3,8.04,7.8},
										{10.07,9.77,9.47,9.19,8.91,8.64,8.38,8.13,7.88,7.65},
										{9.86,9.56,9.28,9.0,8.73,8.47,8.21,7.97,7.73,7.5},
										{9.65,9.36,9.09,8.82,8.55,8.3,8.05,7.81,7.58,7.36},
										{9.45,9.17,8.9,8.64,8.39,8.14,7.9,7.66,7.44,7.22},
										{9.26,8.99,8.73,8.47,8.22,7.98,7.75,7.52,7.3,7.09},
										{9.08,8.81,8.56,8.31,8.07,7.83,7.6,7.38,7.17,6.96},
										{8.9,8.64,8.39,8.15,7.91,7.69,7.46,7.25,7.04,6.84},
										{8.73,8.48,8.23,8.0,7.77,7.54,7.33,7.12,6.91,6.72},
										{8.56,8.32,8.08,7.85,7.63,7.41,7.2,6.99,6.79,6.6},
										{8.4,8.16,7.93,7.71,7.49,7.28,7.07,6.87,6.68,6.49},
										{8.24,8.01,7.79,7.57,7.36,7.15,6.95,6.75,6.56,6.38},
										{8.09,7.87,7.65,7.44,7.23,7.03,6.83,6.64,6.46,6.28},
										{7.95,7.73,7.51,7.31,7.1,6.91,6.72,6.53,6.35,6.17},
										{7.81,7.59,7.38,7.18,6.98,6.79,6.61,6.42,6.25,6.08},
										{7.67,7.46,7.26,7.06,6.87,6.68,6.5,6.32,6.15,5.98},
										{7.54,7.33,7.14,6.94,6.75,6.57,6.39,6.22,6.05,5.89},
										{7.41,7.21,7.02,6.83,6.65,6.47,6.29,6.12,5.96,5.8},
										{7.27,7.09,6.9,6.72,6.54,6.36,6.19,6.03,5.87,5.71},
										{7.17,6.98,6.79,6.61,6.44,6.26,6.1,5.94,5.78,5.63},
										{7.05,6.86,6.68,6.51,6.33,6.17,6.01,5.85,5.69,5.54},
										{6.93,6.75,6.58,6.4,6.24,6.07,5.92,5.76,5.61,5.46},
										{6.82,6.65,6.47,6.31,6.14,5.98,5.83,5.68,5.53,5.39},
										{6.72,6.54,6.37,6.21,6.05,5.89,5.74,5.59,5.45,5.31},
										{6.61,6.44,6.28,6.12,5.96,5.81,5.66,5.51,5.37,5.24},
										{6.51,6.34,6.18,6.03,5.87,5.72,5.58,5.44,5.3,5.16},
										{6.41,6.25,6.09,5.94,5.79,5.64,5.5,5.36,5.22,5.09},
										};
		// The cell is multiplied by 100 and rounded, so [0][7] holds 11.5 and returns 1150 even where
		// the product lands just below the whole number. The table is rebuilt on every call.
		return (int)Math.round(TabellaSaturazione[temperatura][salinità] * 100);
	}
}
