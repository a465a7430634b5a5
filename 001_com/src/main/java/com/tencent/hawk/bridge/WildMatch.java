/*
 * Matches text against a wildcard pattern in which '?' stands for exactly one character and '*'
 * for any run, including an empty one. On a mismatch it backtracks to the last '*' and lets that
 * star absorb one more character.
 */
package com.tencent.hawk.bridge;

public class WildMatch {
    public static boolean isMatch(String text, String pattern) {
        boolean bFlag = false;

        // 'sp' 和 'cp'分别是 星号的位置 和字符串匹配位置
        int sp = -1;
        int cp = 0;
        int ip = 0, jp = 0;
        while (ip < text.length()) {
            if (jp < pattern.length() && ((text.charAt(ip) == pattern.charAt(jp)) || pattern.charAt(jp) == '?')) {
                ip++;
                jp++;
            } else if (jp < pattern.length() && pattern.charAt(jp) == '*') {
                // 用来检查 '*'符号， 仅仅更改索引值jp，不去改变ip
                cp = ip;
                sp = jp;
                jp++;
            } else if (sp != -1) {
                // 回溯到上一个'*'之后，让'*'多匹配一个字符
                jp = sp + 1;
                cp++;
                ip = cp;
            } else {
                return bFlag;
            }
        }
        while (jp < pattern.length() && pattern.charAt(jp) == '*')
            jp++;
        if (jp == pattern.length())
            bFlag = true;

        return bFlag;
    }
}
