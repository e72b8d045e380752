import java.awt.CardLayout;

import javax.swing.JPanel;

class FileCards extends JPanel {
    private CardLayout cardLayout = new CardLayout();

    public FileCards(){
	setLayout(cardLayout);
    }

    /**
     * The name must be the one the card was added under. An unknown name leaves the shown card
     * unchanged.
     */
    public void showCard(String name){
	cardLayout.show(this, name);
    }
}
