/*
 * Keeps a top-five high-score list in Compose state. It loads the list as JSON from a private
 * SharedPreferences file on construction and writes it back after every accepted score.
 * isHighScore tells whether a score would qualify, addScore inserts it, and clearScores empties
 * both memory and storage.
 */
package com.galririx.colortris.game

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ScoreManager(context: Context) {
    /**
     * loadScores, saveScores and clearScores all use this file and the "scores" key.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("tetris_scores", Context.MODE_PRIVATE)
    private val gson = Gson()

    // Estado reactivo de las puntuaciones
    private val _scores = mutableStateOf(emptyList<ScoreEntry>())
    /**
     * This is the same object as _scores, so Compose readers recompose whenever loading, addScore
     * or clearScores replaces the list.
     */
    val scores: MutableState<List<ScoreEntry>> = _scores

    init {
        loadScores()
    }

    private fun loadScores() {
        val scoresJson = sharedPreferences.getString("scores", null)
        if (scoresJson != null) {
            try {
                val type = object : TypeToken<List<ScoreEntry>>() {}.type
                val loadedScores = gson.fromJson<List<ScoreEntry>>(scoresJson, type)
                // The stored list is re-sorted and trimmed, so out-of-order or longer JSON still
                // yields at most five entries, highest first.
                _scores.value = loadedScores.sortedByDescending { it.score }.take(5)
            } catch (e: Exception) {
                // Si hay error al cargar, empezar con lista vacía
                _scores.value = emptyList()
            }
        } else {
            _scores.value = emptyList()
        }
    }

    private fun saveScores() {
        val scoresJson = gson.toJson(_scores.value)
        sharedPreferences.edit().putString("scores", scoresJson).apply()
    }

    /**
     * Agrega una nueva puntuación. Si el jugador no ingresó nombre, usa "Anónimo".
     */
    fun addScore(name: String, score: Int): Boolean {
        // A score of 9 returns false and leaves both the list and storage unchanged.
        if (score < 10) return false

        val currentScores = _scores.value.toMutableList()

        // Si no hay nombre, asignar "Anónimo"
        val finalName = if (name.trim().isEmpty()) "Anónimo" else name.trim()

        val newEntry = ScoreEntry(finalName, score)
        currentScores.add(newEntry)

        // Mantener solo los 5 mejores puntajes
        val sortedScores = currentScores.sortedByDescending { it.score }.take(5)

        // Actualizar el estado reactivo
        _scores.value = sortedScores
        saveScores()
        return true
    }

    fun isHighScore(score: Int): Boolean {
        if (score < 10) return false
        val topScores = _scores.value
        // Example: with five entries whose lowest is 40, a score of 40 gives false and 41 gives
        // true. With fewer than five entries, any score of at least 10 gives true.
        return topScores.size < 5 || score > (topScores.lastOrNull()?.score ?: 0)
    }

    fun currentScores(): List<ScoreEntry> {
        return _scores.value
    }

    // Borra todas las puntuaciones
    fun clearScores() {
        _scores.value = emptyList()
        // The key is removed, so the next load falls into the empty-list branch.
        sharedPreferences.edit().remove("scores").apply()
    }
}
