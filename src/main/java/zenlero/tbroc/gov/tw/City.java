/*
 * Holds one place's weather icon resource id and temperature text.
 */
package zenlero.tbroc.gov.tw;

public class City {
	int weatherRes;
	String temperature;
	public City(){
		
	}
	
	/**
	 * The comparisons are exact and case-sensitive; any other string stores 0, and a null argument
	 * throws NullPointerException.
	 */
	public void setWeatherResource(String weatherString){
		if(weatherString.equals("thunder"))weatherRes = R.drawable.thunder;
		else if(weatherString.equals("rain"))weatherRes = R.drawable.rain;
		else if(weatherString.equals("cloud"))weatherRes = R.drawable.cloud;
		else if(weatherString.equals("sun"))weatherRes = R.drawable.sun;
		else weatherRes = 0;
	}
	
	public void setTemperature(String value){
		temperature = value;
	}
	
	public int getWeatherResource(){
		return weatherRes;
	}
	
	public String getTemperature(){
		return temperature;
	}
}
