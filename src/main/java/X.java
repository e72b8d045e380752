/**
 * Entry point whose main method accepts arguments and does nothing.
 */
public class X {
  public static void main(String[] args) {
  }
}
