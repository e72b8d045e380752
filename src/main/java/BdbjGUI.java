public class BdbjGUI {

	/**
	 * Main routine. Creates {@link GraphicalInterface}
	 * @see GraphicalInterface#GraphicalInterface(String[])
	 * @param args the command-line arguments.
	 */

	public static void main(String args[]) {
		// The instance is not stored; main returns once construction finishes.
		new GraphicalInterface(args);
	}

}
