package com.alnofen.unifier;

/**
* Controller player to data mapping.
* Binds a controller's Bluetooth address to a player number.
*/
public class ControllerPlayer
{
	public ControllerPlayer(int playerId)
	{
		m_playerNumber = playerId;
	}

	/**
	 * Overwrites any earlier binding and returns this for chaining; null is accepted unchecked.
	 */
	public ControllerPlayer bindControllerToMe(String btAddress)
	{
		setControllerBtAddress(btAddress);
		return this;
	}

	public String getControllerBtAddress()
	{
		return m_myControllerBtAddress;
	}

	public int getPlayerNumber()
	{
		return m_playerNumber;
	}

	public void setControllerBtAddress(String controllerBtAddress)
	{
		m_myControllerBtAddress = controllerBtAddress;
	}

	/**
	 * Fixed at construction; this class has no setter for it.
	 */
	int		m_playerNumber;
	String	m_myControllerBtAddress;
}
