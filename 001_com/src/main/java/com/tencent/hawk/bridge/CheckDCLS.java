/*
 * Rates a device as low, middle or high tier from its RAM size and its GL renderer string, and
 * returns the lower of the two ratings. judgeGpu lowercases the renderer string and splits it into
 * tokens. It picks a vendor-specific checker from the first token, or from the second for Mali.
 * Each checker scans the remaining tokens for a family prefix or a model number. Number parsing
 * goes through isValidInt, which leaves its result in the shared static sValidNumber, so callers
 * read that field right after a true return.
 */
package com.tencent.hawk.bridge;

public class CheckDCLS {

	/**
	 * The tiers are ordered 1 to 3 so that judgeDeviceClass can compare them numerically.
	 */
	public static int QL_Low = 1;
	public static int QL_Middle = 2;
	public static int QL_High = 3;

	/**
	 * Scratch output of isValidInt: it holds 0 after a failed parse and the parsed value after a
	 * successful one, and every call overwrites it.
	 */
	private static int sValidNumber;


	private static boolean isValidInt(String s) {
		boolean bValid = false;
		try {
			sValidNumber = 0; // make sure that sValidNumber is 0 before we parse
								// "s"
			sValidNumber = Integer.parseInt(s);
			bValid = true;
		} catch (NumberFormatException e) {
		}

		return bValid;
	}

	private static int checkGPU_PowerVR(String[] szStrs) {

		boolean bFound = false;
		int iRev = QL_Low;
		int iGPUSub = 0;
		String sGPUFullName = "";

		// Index 0 is the vendor token, so the scan starts at 1 and stops at the first token that
		// carries a known family prefix.
		for (int i = 1; i < szStrs.length; i++) // Get GPU Turbo Level from
												// szStrs[i]
		{
			if (szStrs[i] == null || szStrs[i].length() == 0) {
				continue;
			}

			if (sGPUFullName.equals("") == true) {
				// Longer prefixes are tested before "g", so "gx6650" is classed as gx, and "gt"
				// and "ge" are not caught by the bare "g" branch.
				if (szStrs[i].startsWith("sgx"))
					sGPUFullName = "sgx";
				else if (szStrs[i].startsWith("gt"))
					sGPUFullName = "gt";
				else if (szStrs[i].startsWith("ge"))
					sGPUFullName = "ge";
				else if (szStrs[i].startsWith("gx"))
					sGPUFullName = "gx";
				else if (szStrs[i].startsWith("g"))
					sGPUFullName = "g";

				if (sGPUFullName != "") {
					if (sGPUFullName.equals("gx") || sGPUFullName.equals("g")) {
						// the model number follows the prefix
						if (isValidInt(szStrs[i].substring(sGPUFullName.length())) == true) {
							iGPUSub = sValidNumber;
							break;
						}
					}

					// The first token with a prefix ends the scan whether or not a model number
					// was parsed; a failed parse leaves iGPUSub at 0, which rates low.
					break;
				}
			}

		}

		if (sGPUFullName.equals("")) {
			bFound = false;
		} else if (sGPUFullName.equals("sgx")) {
			bFound = true;
			iRev = QL_Low;
		} else if (sGPUFullName.equals("g")) {
			bFound = true;
			if (iGPUSub <= 0) {
				iRev = QL_Low;
			} else if (iGPUSub >= 6430) {
				iRev = QL_Middle;
			} else {
				iRev = QL_Low;
			}
		} else if (sGPUFullName.equals("gx")) {
			// For example "powervr rogue gx6650" skips "rogue", parses 6650 from "gx6650" and
			// rates high, while "gx6200" would rate middle.
			bFound = true;
			if (iGPUSub <= 0) {
				iRev = QL_Low;
			} else if (iGPUSub >= 6650) {
				iRev = QL_High;
			} else {
				iRev = QL_Middle;
			}
		} else if (sGPUFullName.equals("gt") == true || sGPUFullName.equals("ge") == true) {
			bFound = true;
			iRev = QL_High;
		}
		return bFound ? iRev : QL_Low;
	}

	private static int checkGPU_Tegra(String[] szStrs) {
		boolean bFound = false;
		int iRev = QL_Low;
		int i;
		for (i = 1; i < szStrs.length; i++) // Get GPU Turbo Level from szStrs[i]
		{
			// The first all-digit token decides, so "nvidia tegra 3" gives 3, which is not above 4
			// and rates low; a "k1" or "x1" token rates high instead.
			if (isValidInt(szStrs[i]) == true) {
				bFound = true;
				iRev = sValidNumber > 4 ? QL_Middle : QL_Low;
				break;
			} else if (szStrs[i].equals("k1") || szStrs[i].equals("x1")) {
				bFound = true;
				iRev = QL_High;
				break;
			}
		}
		return bFound ? iRev : QL_Low;
	}

	private static int checkGPU_Mali(String[] szStrs) {
		boolean bFound = false;
		int iRev = QL_Low;
		String sGPUFullName = "";

		int iGPUFreq = 0;
		int iGPUSub = 0;
		for (int i = 1; i < szStrs.length; i++) // Get GPU Turbo Level from
												// szStrs[i]
		{
			if (szStrs[i] == null || szStrs[i].length() == 0)
				continue;

			if (sGPUFullName.equals(""))// we haven't retrived GPU Name yet
			{
				if (szStrs[i].startsWith("t"))
					sGPUFullName = "t"; // Mali-Txxx
				else if (szStrs[i].startsWith("g"))
					sGPUFullName = "g"; // Mali-Gxxx

				if (sGPUFullName.equals("t") == true) // Get the number from
														// the first digit run
				{
					// find the first digit character
					int j;
					int s = 0;
					int e = 0;
					// s stays 0 until a digit is seen, so the run starts at the first digit after
					// index 0, and e marks the first non-digit after it; for "t760" that gives
					// s=1, e=4 (end of string) and the number 760.
					for (j = 0; j < szStrs[i].length(); j++) {
						if (Character.isDigit(szStrs[i].charAt(j))) {
							if (s == 0) {
								s = j;
							}
						} else {
							if (s != 0) {
								e = j;
								break;
							}
						}
					}
					if (e == 0) {
						e = szStrs[i].length();
					}
					if (e > s && e <= szStrs[i].length()) {
						String digit = szStrs[i].substring(s, e);

						if (digit != null && digit.length() != 0) {
							if (isValidInt(digit) == true) {
								iGPUFreq = sValidNumber;
							}
						}
					}

				}

			}

			if (iGPUSub == 0) // user haven't specify GPU p number yet
			{
				// Takes the digits after the last "mp" in a token, e.g. 4 from "mp4"; the bounds
				// check skips a token that ends in "mp".
				int s = szStrs[i].lastIndexOf("mp");
				if (s >= 0 && s + 2 < szStrs[i].length()) {
					String digit = szStrs[i].substring(s + 2);
					if (digit != null && digit.length() != 0) {
						if (isValidInt(digit) == true) {
							iGPUSub = sValidNumber;
						}
					}
				}
			}
		}
		if (sGPUFullName.equals("t")) // Mali T
		{
			bFound = true;
			// A Mali T whose number could not be read stays low; "mali-t760 mp4" splits into
			// "mali", "t760" and "mp4", and rates high because 760 is not below 760.
			if (iGPUFreq > 0) {
				if (iGPUFreq < 628) {
					iRev = QL_Low;
				} else if (iGPUFreq < 760) {
					iRev = QL_Middle;
				} else {
					iRev = QL_High;
				}
			}
		} else if (sGPUFullName.equals("g")) // Mali G
		{
			bFound = true;
			iRev = QL_High;
		}

		return bFound ? iRev : QL_Low;
	}

	private static int checkGPU_Adreno(String[] szStrs) {
		boolean bFound = false;
		int iRev = QL_Low;
		int i;
		for (i = 1; i < szStrs.length; i++) // Get GPU Turbo Level from szStrs[i]
		{
			// Non-numeric tokens such as "(tm)" are skipped, so "adreno (tm) 540" reaches 540 and
			// rates high.
			if (isValidInt(szStrs[i]) == false)
				continue;

			int iLevel = sValidNumber;

			// Every number below 330 leaves bFound false and so rates low; the first numeric token
			// ends the scan whatever its value.
			if (iLevel < 200 || iLevel < 300) // 220
			{
				break;
			} else if (iLevel < 400) // 3xx, below 330 stays low
			{
				if (iLevel < 330) {
					break;
				}
				bFound = true;
				iRev = QL_Middle;
				break;
			} else if (iLevel < 500) // 420, 410
			{
				if (iLevel >= 430) {
					bFound = true;
					iRev = QL_High;
				} else {
					bFound = true;
					iRev = QL_Middle;
				}
				break;
			} else if (iLevel < 600) // 510, 512, 530
			{
				// The 5xx range splits at 510 and 530: 505 rates low, 512 middle, and 530 or above
				// high.
				if (iLevel >= 530) {
					bFound = true;
					iRev = QL_High;
				} else if (iLevel < 510) {
					break;
				} else {
					bFound = true;
					iRev = QL_Middle;
				}

				break;
			} else // >= 600
			{
				bFound = true;
				iRev = QL_High;
				break;
			}
		}
		return bFound ? iRev : QL_Low;
	}

	/**
	 * judge gpu level
	 * 
	 * @param glVendor
	 *            gpu name
	 * 
	 * @return gpu level
	 */
	public static int judgeGpu(String glVendor) {
		int iRev = QL_Low;
		try {
			// A null glVendor throws here; the exception is caught below and the low tier is
			// returned.
			String GPUVendor = glVendor.toLowerCase();
			// Splits on whitespace, hyphen, dot, plus, tab and colon, so "Mali-T760" and "Mali
			// T760" both yield the tokens "mali" and "t760".
			String[] szStrs = GPUVendor.split("\\s|-|\\.|\\+|\\t|:"); // "\\s" =
																		// white
																		// space
			if (szStrs == null || szStrs.length == 0) {
				iRev = QL_Low;
			} else if (szStrs[0].contains("vivante")) // special GPU
			{
				iRev = QL_Low;
			} else if (szStrs[0].equals("adreno")) // Adreno xxx
			{
				iRev = checkGPU_Adreno(szStrs);
			} else if (szStrs[0].equals("powervr") || szStrs[0].equals("imagination") || szStrs[0].equals("sgx")) // PowerVR
																													// SGXxx,
																													// G6430,
																													// GT6650
			{
				iRev = checkGPU_PowerVR(szStrs);
			} else if (szStrs[0].equals("arm") || szStrs[0].equals("mali") || (szStrs.length > 1 && szStrs[1].equals("mali"))) // ARM
																																		// Mali-TxxxxHEX,
																																		// ARM
																																		// MALI
																																		// G7xx,
																																		// Mali
																																		// DDK:
																																		// t6xxBHEX,
																																		// Mali
																																		// DDK
																																		// r6pX
			{
				iRev = checkGPU_Mali(szStrs);
			} else if (szStrs[0].equals("tegra") || szStrs[0].equals("nvidia")) // NVIDIA
																				// Tegra3
			{
				iRev = checkGPU_Tegra(szStrs);
			}
		} catch (Exception e) {
			// Any runtime failure keeps iRev at the low tier it was set to before the try.
			e.printStackTrace();
		}

		return iRev;
	}

	/**
	 * judge ram size
	 * 
	 * @param ramSize
	 * @param MB
	 * @param kB
	 * 
	 * @return ram level
	 */
	public static int judgeRam(int ramSize, int MB, int kB) {
		// ramSize is compared directly against 2499 and 3499: values from 2499 through 3499 rate
		// middle, so 3000 gives middle and 3500 gives high.
		int iRev = QL_Low;
		
		// size < 2.44gb
		if (ramSize < 2499) {
			iRev = QL_Low;
		} else if (ramSize > 3499) {
			// size > 3.42gb
			iRev = QL_High;
		} else {
			// 2.44gb < size < 3.42gb
			iRev = QL_Middle;
		}
		
		return iRev;
	}

	/**
	 * judge device class
	 * 
	 * @param ramSize
	 * @param MB
	 * @param kB
	 * @param glVendor
	 * 
	 * @return device class
	 */
	public static int judgeDeviceClass(int ramSize, int MB, int kB, String glVendor) {
		int ram = judgeRam(ramSize, MB, kB);
		int gpu = judgeGpu(glVendor);
		
		// Returns the smaller tier, so a device rates only as high as its weaker part: high RAM
		// with a middle GPU gives middle.
		if (ram >= gpu) {
			return gpu;
		}
		return ram;
	}
}
