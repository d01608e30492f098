package pririmex.ElbisSubway;

/**
 * Splits Hangul syllables into their letters, so that a half-typed word matches as a prefix.
 */
public class Jaso {
	private static final String CHOSUNG = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
	private static final String JUNGSUNG = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
	private static final String JONGSUNG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";

	public static String DiviceHangul(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '가' && c <= '힣') {
				int code = c - '가';
				sb.append(CHOSUNG.charAt(code / (21 * 28)));
				sb.append(JUNGSUNG.charAt(code / 28 % 21));
				if (code % 28 != 0)
					sb.append(JONGSUNG.charAt(code % 28));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
