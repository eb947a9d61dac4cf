/*
 * Hands out server host names in random order without repeats. Each getRandomServer call removes
 * the chosen entry, so a caller can loop on hasNextServer to try each host once.
 */
package tw.valnolix.bus.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class RandomServer {
	Random random = new Random();
	Context context;
	ArrayList<String> availableServers;
	public RandomServer(Context context){
		this.context = context;
		availableServers = new ArrayList<String>();
		availableServers.add("node1.transit.example");
		availableServers.add("node2.transit.example");
		availableServers.add("node3.transit.example");
		availableServers.add("node0.transit.example");
	}
	
	/**
	 * Picks a uniform random index and removes that entry. Once all four hosts have been taken, it
	 * returns null.
	 */
	public String getRandomServer(){
		String server;
		if(availableServers.size()==0){
			server = null;
		}else{
			int index = random.nextInt(availableServers.size());
			server = availableServers.remove(index);
		}
		return server;
	}
	
	public boolean hasNextServer(){
		return availableServers.size()!=0;
	}

}
